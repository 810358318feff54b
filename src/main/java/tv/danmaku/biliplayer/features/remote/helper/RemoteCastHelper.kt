/*
 * Wraps the shared cast manager singleton for the player: it opens the device search screen,
 * starts and stops device browsing, connects and disconnects, and plays, pauses and seeks URLs on
 * the remote device. Callers hand their own player and connect listeners to attach. The manager
 * only ever sees the two internal listeners, which send an event report and then forward to the
 * caller's listener if one is set. releaseListeners schedules a detach three minutes later, and a
 * later attach cancels it, so moving between screens keeps the session. A URL asked for while the
 * state is 2 is held and played once the connect callback fires or attach finds state 3.
 */
package tv.danmaku.biliplayer.features.remote.helper

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import app.player.EnvironmentPrefs
import app.player.EventReporter3
import app.player.HandlerFactory
import app.player.HashUtils
import com.bilibili.suiseiseki.BiliCastManager
import com.bilibili.suiseiseki.BrowseListener
import com.bilibili.suiseiseki.ConnectListener
import com.bilibili.suiseiseki.DeviceInfo
import com.bilibili.suiseiseki.PlayerListener
import java.util.Random
import tv.danmaku.biliplayer.features.remote.RemoteDeviceSearchActivity

object RemoteCastHelper {
    /**
     * Event id sent with every report this object makes.
     */
    private const val EVENT_ID = "001384"
    /** The object itself, under the name its callers use. */
    @JvmField
    val instance: RemoteCastHelper = this
    var isActive: Boolean = false
    /**
     * URL waiting for the connection; it is replaced by each new request while the state is 2 and
     * cleared once it is played.
     */
    private var pendingUrl: String? = null
    /**
     * Last URL handed to the manager's play; isDifferentUrl compares against it so the same URL is
     * not restarted in states above 3.
     */
    var currentUrl: String? = ""
        private set
    /**
     * Reset to 0 on every play and updated from position callbacks.
     */
    var playPosition: Int = 0
        private set
    /**
     * Empty means not computed yet; sessionId fills it on first read.
     */
    private var cachedSessionId: String = ""
    private val castConnectListener = CastConnectListener()
    private val castPlayerListener = CastPlayerListener()
    /**
     * Caller's listener, cleared by releaseListeners; the internal listener skips forwarding while
     * it is null.
     */
    private var playerListener: PlayerListener? = null
    private val detachRunnable = DetachRunnable
    private var connectListener: ConnectListener? = null

    val currentDevice: DeviceInfo?
        get() = BiliCastManager.instance.currentDevice

    /**
     * Built once and then kept for the object's life: buvid, the current millis and a random int
     * from 0 to 999999 are joined as text, then SHA-1 hashed.
     */
    val sessionId: String
        get() {
            if (TextUtils.isEmpty(cachedSessionId)) {
                val random = Random()
                val prefs = EnvironmentPrefs.getInstance()
                var value =
                    prefs.buvid+ System.currentTimeMillis() + random.nextInt(1000000)
                val hash = HashUtils.sha1(value)
                // If hashing yields an empty string, the raw joined text is used instead.
                value = if (TextUtils.isEmpty(hash)) value else hash
                cachedSessionId = value
            }
            return cachedSessionId
        }

    fun startSearch(
        activity: Activity?,
        name: String?,
        showCast: Boolean,
        showLocal: Boolean,
        spmid: String?,
        url: String?,
        imgUrl: String?,
        sgjson: String?,
        ftime: String?,
        ptime: String?
    ) {

        // With a null activity nothing is launched.
        if (activity != null) {
            val intent = RemoteDeviceSearchActivity.createIntent(
                activity,
                name,
                showCast,
                showLocal,
                spmid,
                url,
                imgUrl,
                sgjson,
                ftime,
                ptime
            )
            // The search screen's result comes back to the activity under this request code.
            activity.startActivityForResult(intent, 21863)
        }
    }


    /**
     * Both callbacks are optional; the failure code from the manager is passed through unchanged.
     */
    fun initCast(context: Context, success: (() -> Unit)?, failed: ((code: Int) -> Unit)?){
        BiliCastManager.instance.init(context,{
            success?.invoke()
        },{
            failed?.invoke(it)
        })
    }

    fun attach(playerListener: PlayerListener?, connectListener: ConnectListener?) {
        // Cancel any detach posted by releaseListeners first, so a session that is in use again is
        // not torn down three minutes later.
        HandlerFactory.getHandler(0).removeCallbacks(detachRunnable)
        RemoteCastHelper.playerListener = playerListener
        this.connectListener = connectListener
        // The internal listeners are registered, not the caller's, so reporting happens even when
        // the caller passes null.
        BiliCastManager.instance.attach(castPlayerListener, castConnectListener)
        // Covers the case where the connection finished while no one was attached to receive
        // onConnect.
        if (BiliCastManager.instance.currentState == 3 && pendingUrl != null) {
            playUrl(pendingUrl!!)
            pendingUrl = null
        }
    }

    /**
     * The connection stays up; only the caller's callbacks are dropped until the delayed detach
     * runs.
     */
    fun releaseListeners() {
        this.playerListener = null
        this.connectListener = null
        // detach from the cast manager after three minutes unless attached again
        HandlerFactory.getHandler(0).postDelayed(detachRunnable, 180000L)
    }

    fun startBrowse(listener:BrowseListener) {
        BiliCastManager.instance.setBrowseListener(listener)
        BiliCastManager.instance.browse()
    }

    fun stopBrowse() {
        // The listener is cleared before browsing stops.
        BiliCastManager.instance.setBrowseListener(null)
        BiliCastManager.instance.stopBrowse()
    }

    fun connectDevice(deviceInfo: DeviceInfo) {
        // Disconnects the current device, if any, before connecting the new one.
        disconnectDevice()
        BiliCastManager.instance.connect(deviceInfo)
    }

    /**
     * Defaults to the current device and does nothing when there is none.
     */
    fun disconnectDevice(deviceInfo: DeviceInfo? = currentDevice) {
        if (deviceInfo != null) {
            BiliCastManager.instance.disconnect(deviceInfo)
        }
    }

    /**
     * Any state of 3 or above counts as connected, including 4, which isFinished checks for.
     */
    val isConnected: Boolean
        get() = BiliCastManager.instance.currentState >= 3

    val isConnectFailed: Boolean
        get() = BiliCastManager.instance.connectFailed

    /**
     * How the request is handled depends on the state. At 3 the URL always plays, even when it is
     * the same one. Above 3 it plays only if it differs from currentUrl, after a pause. At 2 it is
     * stored as pending. Below 2 it is dropped. For example, in state 4 with currentUrl "a",
     * playUrl("a") does nothing, while playUrl("b") pauses, plays "b" and resets playPosition to
     * 0.
     */
    fun playUrl(url: String) {
        if (3 == BiliCastManager.instance.currentState) {
            BiliCastManager.instance.play(url, 100)
            currentUrl = url
            playPosition = 0
            pendingUrl = null
            return
        }
        if (BiliCastManager.instance.currentState >= 3) {
            if (isDifferentUrl(url)) {
                BiliCastManager.instance.pause()
                BiliCastManager.instance.play(url, 100)
                currentUrl = url
                playPosition = 0
                pendingUrl = null
            }

        } else if (BiliCastManager.instance.currentState >= 2) {
            pendingUrl = url
        }
    }

    fun resumePlayback() {
        BiliCastManager.instance.resume()
    }
    fun pausePlayback() {
        BiliCastManager.instance.pause()
    }

    val isFinished: Boolean
        get() = BiliCastManager.instance.currentState == 4

    fun seekTo(position: Int) {
        BiliCastManager.instance.seekTo(position)
    }

    fun release() {
        isActive = false
        // Detach comes before release.
        BiliCastManager.instance.detach()
        BiliCastManager.instance.release()
    }

    fun getXiaomiSession(deviceInfo: DeviceInfo, onSuccess: ((Any?) -> Unit)?, onFailure: ((Any?) -> Unit)?) {
        // The command is sent with empty params; the outcome arrives only through the callbacks.
        BiliCastManager.instance.execute("cmd_get_xiaomi_session", "" ,deviceInfo,onSuccess,onFailure)
    }

    fun pushXiaomiApp(params: String, deviceInfo: DeviceInfo, onSuccess: ((Any?) -> Unit)?, onFailure: ((Any?) -> Unit)?) {
        BiliCastManager.instance.execute("cmd_push_xiaomi_app", params,deviceInfo,onSuccess,onFailure)
    }

    private fun isDifferentUrl(url: String): Boolean {
        // TextUtils.equals treats two nulls as equal, so a null currentUrl still compares safely.
        return !TextUtils.equals(url, currentUrl)
    }

    private class CastConnectListener : ConnectListener {
        override fun onConnect(deviceInfo: DeviceInfo, type: Int) {
            // The success report is sent before the pending URL plays and before the caller hears
            // of the connection.
            EventReporter3.create(EVENT_ID, sessionId, "lb_connect", "0").send()
            if (pendingUrl != null) {
                playUrl(pendingUrl!!)
                pendingUrl = null
            }
            if (connectListener != null) {
                connectListener!!.onConnect(deviceInfo, type)
            }
        }

        override fun onDisconnect(deviceInfo: DeviceInfo, what: Int, why: Int) {
            // what == 2 is reported under the connect key with "1", and what == 1 under the
            // disconnect key. Other values are forwarded without a report.
            if (what == 2) {
                EventReporter3.create(EVENT_ID, sessionId, "lb_connect", "1").send()
            }
            if (what == 1) {
                EventReporter3.create(EVENT_ID, sessionId, "lb_disconnect", "1").send()
            }
            if (connectListener != null) {
                connectListener!!.onDisconnect(deviceInfo, what, why)
            }
        }
    }

    /**
     * No-op implementations of every callback, so subclasses override only the ones they handle.
     */
    open class PlayerListenerAdapter : PlayerListener {
        override fun onLoading() {

        }

        override fun onStart() {

        }

        override fun onPause() {

        }

        override fun onCompletion() {

        }

        override fun onStop() {

        }

        override fun onSeekComplete(position: Int) {

        }

        override fun onError(what: Int, why: Int) {

        }

        override fun onVolumeChanged(percent: Float) {

        }

        override fun onPositionUpdate(position: Int, duration: Int) {

        }

    }


    /**
     * Each playback state callback sends a play-status report, numbered 1 to 6, before forwarding.
     * Seek, volume and position callbacks are forwarded without a report.
     */
    private class CastPlayerListener : PlayerListenerAdapter() {
        override fun onCompletion() {
            EventReporter3.create(EVENT_ID, sessionId, "vplayer_lb_play_status", "5").send()
            if (RemoteCastHelper.playerListener != null) {
                RemoteCastHelper.playerListener!!.onCompletion()
            }
        }

        override fun onLoading() {
            EventReporter3.create(EVENT_ID, sessionId, "vplayer_lb_play_status", "1").send()
            if (RemoteCastHelper.playerListener != null) {
                RemoteCastHelper.playerListener!!.onLoading()
            }
        }

        override fun onStart() {
            EventReporter3.create(EVENT_ID, sessionId, "vplayer_lb_play_status", "2").send()
            if (RemoteCastHelper.playerListener != null) {
                RemoteCastHelper.playerListener!!.onStart()
            }
        }

        override fun onPause() {
            EventReporter3.create(EVENT_ID, sessionId, "vplayer_lb_play_status", "3").send()
            if (RemoteCastHelper.playerListener != null) {
                RemoteCastHelper.playerListener!!.onPause()
            }
        }

        override fun onStop() {
            EventReporter3.create(EVENT_ID, sessionId, "vplayer_lb_play_status", "4").send()
            if (RemoteCastHelper.playerListener != null) {
                RemoteCastHelper.playerListener!!.onStop()
            }
        }

        override fun onSeekComplete(position: Int) {
            if (RemoteCastHelper.playerListener != null) {
                RemoteCastHelper.playerListener!!.onSeekComplete(position)
            }
        }

        override fun onError(what: Int, why: Int) {
            EventReporter3.create(EVENT_ID, sessionId, "vplayer_lb_play_status", "6").send()
            if (RemoteCastHelper.playerListener != null) {
                RemoteCastHelper.playerListener!!.onError(what, why)
            }
        }

        override fun onVolumeChanged(percent: Float) {
            if (RemoteCastHelper.playerListener != null) {
                RemoteCastHelper.playerListener!!.onVolumeChanged(percent)
            }

        }

        override fun onPositionUpdate(position: Int, duration: Int) {
            if (RemoteCastHelper.playerListener != null) {
                RemoteCastHelper.playerListener!!.onPositionUpdate(position, duration)
            }
            // The position is stored even when no caller listener is attached, so playPosition
            // tracks the remote player regardless.
            playPosition = position
        }
    }
}
