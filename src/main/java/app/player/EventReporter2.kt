package app.player

import android.app.Application
import android.util.Log

/**
 * Reports the app's analytics events (clicks, exposures, shows, page views, custom events) by id
 * with their extras; `force` sends one at once. Events are written to the app log. Callers name the
 * kinds several ways (a is a click, c a show); each goes through report.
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
    fun report(force: Boolean, eventId: String, extras: Map<String, String?>? = null) {
        Log.d(TAG, (if (force) "now " else "") + eventId + " " + (extras ?: emptyMap<String, String?>()))
    }

    @JvmStatic @JvmOverloads
    fun reportClick(force: Boolean, eventId: String, extras: Map<String, String?>? = null) = report(force, eventId, extras)

    @JvmStatic @JvmOverloads
    fun reportExposure(force: Boolean, eventId: String, extras: Map<String, String?>? = null) = report(force, eventId, extras)

    @JvmStatic @JvmOverloads
    fun reportShow(force: Boolean, eventId: String, extras: Map<String, String?>? = null) = report(force, eventId, extras)

    @JvmStatic
    fun reportCustom(force: Boolean, eventId: String, extras: Map<String, String?>?) = report(force, eventId, extras)

    @JvmStatic
    fun reportEvent(force: Boolean, eventId: String, extras: Map<String, String?>?) = report(force, eventId, extras)

    @JvmStatic
    fun reportOther(force: Boolean, eventId: String, extras: Map<String, String?>?) = report(force, eventId, extras)

    @JvmStatic
    fun reportNow(force: Boolean, eventId: String, extras: Map<String, String?>?) = report(force, eventId, extras)

    @JvmStatic
    fun reportWithParams(force: Boolean, eventId: String, extras: Map<String, String?>?) = report(force, eventId, extras)

    @JvmStatic
    fun reportWithFlag(force: Boolean, flag: Int, eventId: String, extras: Map<String, String?>?) = report(force, eventId, extras)

    @JvmStatic
    fun reportPlayerEvent(force: Boolean, eventId: String, extras: Map<String, String?>?) = report(force, eventId, extras)

    @JvmStatic
    fun reportSimpleClick(force: Boolean, eventId: String) = report(force, eventId)

    @JvmStatic
    fun reportShowWithParams(force: Boolean, eventId: String, extras: Map<String, String?>?) = report(force, eventId, extras)

    @JvmStatic
    fun reportShowWithExtras(force: Boolean, eventId: String, extras: Map<String, String?>?) = report(force, eventId, extras)

    @JvmStatic
    fun logShow(force: Boolean, eventId: String, extras: Map<String, String?>?) = report(force, eventId, extras)

    @JvmStatic
    fun logClick(force: Boolean, eventId: String, extras: Map<String, String?>?) = report(force, eventId, extras)

    @JvmStatic
    fun a(force: Boolean, eventId: String, extras: Map<String, String?>?) = report(force, eventId, extras)

    @JvmStatic
    fun c(force: Boolean, eventId: String, extras: Map<String, String?>?) = report(force, eventId, extras)

    @JvmStatic
    fun trackPageView(isReport: Boolean, cpdKey: String, params: Map<String, String?>?) = report(isReport, cpdKey, params)

    @JvmStatic
    fun trackPageClick(isReport: Boolean, cpdKey: String, params: Map<String, String?>?) = report(isReport, cpdKey, params)

    @JvmStatic
    fun trackPageExpose(isReport: Boolean, cpdKey: String, params: Map<String, String?>?) = report(isReport, cpdKey, params)
}
