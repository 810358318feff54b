package app.player

import android.app.Application
import android.content.Intent
import android.util.Log
import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.lib.neuron.internal.NeuronRemoteService
import com.bilibili.lib.neuron.internal.model.NeuronEvent

/**
 * Reports the app's analytics events (clicks, exposures, shows, page views, custom events) by id
 * with their extras; `force` sends one at once. Each goes to the neuron service as an event of its
 * kind. Callers name the kinds several ways.
 */
object EventReporter2 {
    private const val TAG = "EventReporter2"

    /** Hands the event reporter the app's facts and its way out (the neuron ConfigManager's delegate). */
    @JvmStatic
    fun init(app: Application, delegate: ConfigManager.Delegate) {
        ConfigManager.getInstance().init(delegate)
    }

    @JvmStatic
    @JvmOverloads
    fun report(force: Boolean, eventId: String, extras: Map<String, String?>? = null) = send(force, CUSTOM, eventId, extras)

    /**
     * An event of the given neuron type (1 page view, 2 click, 3 exposure, 5 custom, 9 player),
     * category and priority, handed to the neuron service, which stores it and uploads it;
     * `force` marks it to go at once. Before the app is attached it is only logged.
     */
    @JvmStatic
    fun report(force: Boolean, eventType: Int, category: String, eventId: String, extras: Map<String, String?>?, priority: Int) {
        Log.d(TAG, (if (force) "now " else "") + eventId + " " + (extras ?: emptyMap<String, String?>()))
        val app = BiliContext.getApplication() ?: return
        val fields = HashMap<String, String>()
        extras?.forEach { (k, v) -> if (v != null) fields[k] = v }
        val event = NeuronEvent(TrackEvent2(force, eventType, category, eventId, fields, priority))
        app.startService(Intent(app, NeuronRemoteService::class.java)
                .putExtra("com.bilibili.EXTRA_NEURON_DATA_EVENT_ID", eventId)
                .putExtra("com.bilibili.EXTRA_NEURON_DATA", event))
    }

    /** A player tracker's event, under the tracker's tag as its category. */
    @JvmStatic
    fun report(force: Boolean, tag: String, eventId: String, extras: Map<String, String?>?) =
            report(force, PLAYER, tag, eventId, extras, 1)

    /** An event of the given neuron type under the app's default category. */
    @JvmStatic
    fun report(force: Boolean, eventType: Int, eventId: String, extras: Map<String, String?>?) = send(force, eventType, eventId, extras)

    private fun send(force: Boolean, eventType: Int, eventId: String, extras: Map<String, String?>?) =
            report(force, eventType, "001538", eventId, extras, 1)

    @JvmStatic @JvmOverloads
    fun reportClick(force: Boolean, eventId: String, extras: Map<String, String?>? = null) = send(force, CLICK, eventId, extras)

    @JvmStatic @JvmOverloads
    fun reportExposure(force: Boolean, eventId: String, extras: Map<String, String?>? = null) = send(force, EXPOSURE, eventId, extras)

    @JvmStatic @JvmOverloads
    fun reportShow(force: Boolean, eventId: String, extras: Map<String, String?>? = null) = send(force, EXPOSURE, eventId, extras)

    @JvmStatic
    fun reportCustom(force: Boolean, eventId: String, extras: Map<String, String?>?) = send(force, CUSTOM, eventId, extras)

    @JvmStatic
    fun reportEvent(force: Boolean, eventId: String, extras: Map<String, String?>?) = send(force, CUSTOM, eventId, extras)

    @JvmStatic
    fun reportOther(force: Boolean, eventId: String, extras: Map<String, String?>?) = send(force, CUSTOM, eventId, extras)

    @JvmStatic
    fun reportNow(force: Boolean, eventId: String, extras: Map<String, String?>?) = send(force, CUSTOM, eventId, extras)

    @JvmStatic
    fun reportWithParams(force: Boolean, eventId: String, extras: Map<String, String?>?) = send(force, CUSTOM, eventId, extras)

    @JvmStatic
    fun reportWithFlag(force: Boolean, flag: Int, eventId: String, extras: Map<String, String?>?) = send(force, CUSTOM, eventId, extras)

    @JvmStatic
    fun reportPlayerEvent(force: Boolean, eventId: String, extras: Map<String, String?>?) = send(force, PLAYER, eventId, extras)

    @JvmStatic
    fun reportSimpleClick(force: Boolean, eventId: String) = send(force, CLICK, eventId, null)

    @JvmStatic
    fun reportShowWithParams(force: Boolean, eventId: String, extras: Map<String, String?>?) = send(force, EXPOSURE, eventId, extras)

    @JvmStatic
    fun reportShowWithExtras(force: Boolean, eventId: String, extras: Map<String, String?>?) = send(force, EXPOSURE, eventId, extras)

    @JvmStatic
    fun logShow(force: Boolean, eventId: String, extras: Map<String, String?>?) = send(force, EXPOSURE, eventId, extras)

    @JvmStatic
    fun logClick(force: Boolean, eventId: String, extras: Map<String, String?>?) = send(force, CLICK, eventId, extras)

    @JvmStatic
    fun trackPageView(isReport: Boolean, cpdKey: String, params: Map<String, String?>?) = send(isReport, PAGE_VIEW, cpdKey, params)

    /** An exposure of the listed items (as "items", JSON), with the page's extras. */
    @JvmStatic
    fun reportShow(force: Boolean, eventId: String, items: List<Map<String, String>>, extras: Map<String, String?>?) =
        send(force, EXPOSURE, eventId, if (items.isEmpty()) extras else (extras ?: emptyMap()) + ("items" to JSON.toJSONString(items)))

    @JvmStatic
    fun reportPlayer(force: Boolean, eventId: String, extras: Map<String, String?>?) = send(force, PLAYER, eventId, extras)

    @JvmStatic
    fun reportToast(force: Boolean, eventId: String, extras: Map<String, String?>?) = send(force, CUSTOM, eventId, extras)

    /** A page view: the page it came from, how it loaded and how long it showed (from start to end, ms). */
    @JvmStatic
    fun reportPageView(force: Boolean, eventId: String, eventIdFrom: String?, loadType: Int, duration: Long,
                       extras: Map<String, String?>?, start: Long, end: Long) =
        send(force, PAGE_VIEW, eventId, (extras ?: emptyMap()) + mapOf("event_id_from" to eventIdFrom,
            "load_type" to loadType.toString(), "duration" to duration.toString(), "start_time" to start.toString(),
            "end_time" to end.toString()))

    @JvmStatic
    fun trackPageClick(isReport: Boolean, cpdKey: String, params: Map<String, String?>?) = send(isReport, CLICK, cpdKey, params)

    @JvmStatic
    fun trackPageExpose(isReport: Boolean, cpdKey: String, params: Map<String, String?>?) = send(isReport, EXPOSURE, cpdKey, params)

    private const val PAGE_VIEW = 1
    private const val CLICK = 2
    private const val EXPOSURE = 3
    private const val CUSTOM = 5
    private const val PLAYER = 9
}
