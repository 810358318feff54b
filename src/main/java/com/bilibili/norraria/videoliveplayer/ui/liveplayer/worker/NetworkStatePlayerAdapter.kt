/*
 * Watches connectivity broadcasts, player callbacks and bus events to decide whether live playback
 * keeps going, pauses behind a metered-network alert, or is stopped and re-resolved at its saved
 * position. A connectivity change reaches the inner receiver, goes to onMeteredNetworkOn or
 * onMeteredNetworkOff, and then through tryResume and resumePlayback, which restart via
 * saveAndRestartPlayback, post the network check that shows the alert, or call handleNetworkState.
 * The play state lives in the companion object, so every instance shares it. A playback command
 * can block its caller on a monitor until notifyWaiters runs, and restart positions pass through
 * pendingSeekPosition until onPrepared turns them into a seek.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.bilibili.multitypeplayer.utils.RouterHelper
import app.player.EventDispatcher
import app.player.FreeDataUtils
import app.player.LiveFirstFrameTracker
import app.player.LiveLog
import app.player.MediaController
import app.player.NetworkMonitor
import app.player.NetworkUtils5
import app.player.ResourceConverter
import app.player.ResourceIds6.LiveStringIds
import app.player.ToastHelper
import app.player.EventReporter2
import app.player.ErrorReporter2
import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams
import com.bilibili.norraria.blps.xplayer.events.BasePlayerEvent
import com.bilibili.norraria.blps.xplayer.view.NetworkAlertView
import com.bilibili.norraria.playercore.videoview.IVideoView
import com.bilibili.lib.media.resource.PlayerCodecConfig
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 *  Network State Adapter for Player.
 *  <p/>
 *  This Adapter handles network state changes and the unicom free data path.
 *  It shows an alert on metered networks and resumes or restarts playback when the connection changes.
 * */
abstract class NetworkStatePlayerAdapter : BasePlayerWorker(), Handler.Callback, IVideoView.EventListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener {
    // log tag
    private val logTag = "NetworkStatePlayerAdapter"

    // cached duration in ms above which a seek triggers the network check
    private val cacheDurationThreshold = 500L

    // lock to block or wake up play command
    private val lock = Any()

    private var initialized = true

    // for checking auto resuming
    private var canAutoResume = true

    // network connection type
    private val wifiNetworkType = 1
    private var mobileNetworkType = 0
    /**
     * Stays -1 until start() sets it. tryResume flips it to wifiNetworkType and onNetworkRestored
     * flips it to mobileNetworkType; each flip sets previousWasMobile true only when the old value
     * was the other known type, not -1.
     */
    private var lastNetworkType = -1

    // report event ids
    private val clickEventId = "live.live.network-layer-freeflow.0.click"
    /**
     * Both ids are reported through EventReporter2: the click id when the free-data button is
     * pressed, the show id when the alert is displayed.
     */
    private val showEventId = "live.live.network-layer-freeflow.0.show"

    /**
     * Set false in onStart and true in onStop. While true, the delayed network check stops a
     * non-IJK player instead of pausing it, and onNetworkRestored does not post a resume.
     */
    protected var inBackground = false
    /**
     * Captured once in onCreate. handleNetworkState reads it in the finished state to choose
     * between showing error tips and finishing the activity.
     */
    private var noNetworkOnStart = false

    /**
     * Position taken before a stop or pause. onPrepared consumes it: it resets the field to 0 and
     * posts a seek to it 800 later.
     */
    protected var pendingSeekPosition = 0
    /**
     * Saved by handleNetworkState only when the finished-state position is above 10000. It is
     * replayed as a seek on the next resumable pass and then cleared.
     */
    private var resumePosition = 0

    /**
     * True only while onCommand blocks on the lock; reconnectPlayback skips the reconnect hook
     * while it is set.
     */
    private var waitingForPlayback = false

    /**
     * Starts null, so the first broadcast the receiver acts on always counts as a change.
     */
    private var lastNetworkConnected: Boolean? = null

    private var networkReceiver: NetworkChangeReceiver? = null

    /**
     * Set in onPrepared and cleared by handler message 10001. Every restart branch of
     * resumePlayback requires it.
     */
    private var prepared = false
    /**
     * Set by handler message 10201 or by a sharing-state event carrying true, and cleared by
     * message 10001. For an IJK player, tryResume does nothing while it is false.
     */
    protected var resumeOnNetworkReady = false
    /**
     * Set when tryResume reaches a non-IJK player that is not prepared yet; onPrepared clears it
     * and runs resumePlayback.
     */
    private var deferredResume = false
    /**
     * True when free data is available on a mobile network but the current playback is not using
     * it. It selects the restart path in onContinuePlay and the failure title in
     * showMeteredWarning.
     */
    private var meteredAlertSkipped = false

    // for unicom network only
    private var statusTitle: String? = null
    /**
     * Despite the name, it means the last network-type flip was between the two known types.
     * Several resume paths restart only when it is true, and onPrepared resets it.
     */
    protected var previousWasMobile = false

    // set when the free data service is opened from the alert
    private var pendingMeteredResume = false

    private var meteredAlertEnabled = true

    /**
     * Limits the mobile-data tip event 557 to one send per instance.
     */
    private var mobileDataTipPending = true

    // metered network alert view and its listener
    private var bufferingView: NetworkAlertView? = null
    /**
     * Created once in showMeteredDialog and reused on every later show, including re-shows after a
     * configuration change.
     */
    private var bufferingViewListener: NetworkAlertView.NetworkAlertListener? = null

    /**
     * Posted by resumePlayback from the idle state. It does nothing when disconnected. In the
     * background with a non-IJK player it stops playback and shows a toast. Otherwise it pauses,
     * saving the position first for non-IJK players so onPrepared can seek back, and then raises
     * the metered dialog.
     */
    private val networkCheckRunnable = Runnable {
        if (isNetworkAvailable()) {
            val isIjkPlayer = isIjkPlayer()
            if (inBackground && !isIjkPlayer) {
                postEvent("LivePlayerEventStopPlayback")
                ToastHelper.showShort(context, LiveStringIds.unicom_network_video_playing_with_metered)
            } else {
                if (!isNotIjkPlayer()) {
                    postEvent("LivePlayerEventPause")
                } else {
                    var cp = liveController?.getCurrentPosition() ?: 0
                    if (cp > 0) {
                        this@NetworkStatePlayerAdapter.pendingSeekPosition = cp
                    }
                    postEvent("LivePlayerEventPause")
                }
                this@NetworkStatePlayerAdapter.showMeteredDialog()
            }
            // Event 558 carries the shared play state after the dialog step may have changed it.
            sendEvent(558, getPlayState())
        }
    }

    /**
     * Called from the bus with the old controller first and the new one second, only when both
     * arguments are MediaController instances.
     */
    abstract fun onMediaControllerChanged(oldVal: MediaController, newVal: MediaController)

    /*
    * subscribe
    * */
    override fun start() {
        // Registers this object for lifecycle, prepare, handler, player-event and error callbacks,
        // all of which feed the resume logic below.
        playerCore?.addLifecycleCallbacks(this)
        playerCore?.addOnPreparedListener(this@NetworkStatePlayerAdapter)
        playerCore?.addHandlerCallback(this@NetworkStatePlayerAdapter)
        playerCore?.addEventListener(this@NetworkStatePlayerAdapter)
        playerCore?.addOnErrorListener(this@NetworkStatePlayerAdapter)

        subscribeEvents(object : EventDispatcher.EventListener {
            override fun onEvent(e: String?, vararg args: Any?) {
                when (e) {
                    "BasePlayerEventOnVideoSeek" -> {
                        // A seek resumes only when connected, with more than
                        // cacheDurationThreshold of media cached, and when the shared state is not
                        // already resumable.
                        if (isNetworkAvailable() && isCacheSufficient() &&
                                getPlayState() != getStateResumable()) {
                            resumePlayback()
                        }
                    }
                    "BasePlayerEventSwitchingQuality",
                    "BasePlayerEventPlayingPageChanged" -> {
                        // Wakes any command blocked in onCommand so it can retry against the new
                        // quality or page.
                        notifyWaiters()
                    }
                    "BasePlayerEventDismissAllPopupWindow" -> {
                        if (!(args.isNotEmpty() && args[0] is BasePlayerEvent.DemandPopupWindows)) return
                        val priority: BasePlayerEvent.DemandPopupWindows = args[0] as BasePlayerEvent.DemandPopupWindows
                        val meteredAlert = BasePlayerEvent.DemandPopupWindows.MeteredAlert
                        // The alert is dismissed when a different popup demands the screen with a
                        // priority equal to or above the metered alert's. A request for
                        // MeteredAlert itself is ignored so the alert does not dismiss itself.
                        if (priority != meteredAlert && priority.priority >= meteredAlert.priority) {
                            if (bufferingView != null && bufferingView!!.isShowing()) {
                                bufferingView?.dismiss()
                            }
                        }
                    }
                    "LivePlayerEventOnMediaControllerChanged" -> {
                        if (args.size >= 2 && args[0] is MediaController &&
                                args[1] is MediaController) {
                            onMediaControllerChanged(args[0] as MediaController, args[1] as MediaController)
                        }
                    }
                    "BasePlayerEventPlayerContextSharingStateChanged" -> {
                        // Only a true sharing flag enables resuming; false leaves
                        // resumeOnNetworkReady unchanged.
                        if (args.isNotEmpty() && args[0] is Boolean) {
                            val sharing: Boolean = args[0] as Boolean
                            if (sharing) {
                                resumeOnNetworkReady = true
                            }
                        }
                    }
                    "LivePlayerEventShowMeteredToast" -> {
                        checkMeteredPlayback()
                    }
                    "BasePlayerEventOnBufferingViewShown" -> {
                        // Hides the buffering view whenever the metered alert is on screen, so the
                        // two never overlap.
                        if (bufferingView != null && bufferingView!!.isShowing()) {
                            postEvent("LivePlayerEventHideBufferingView")
                        }
                    }
                }
            }
        }, "BasePlayerEventOnVideoSeek",
                "BasePlayerEventPlayingPageChanged",
                "BasePlayerEventSwitchingQuality",
                "BasePlayerEventOnBufferingViewShown",
                "BasePlayerEventPlayerContextSharingStateChanged",
                "BasePlayerEventDismissAllPopupWindow",
                "LivePlayerEventOnMediaControllerChanged",
                "LivePlayerEventShowMeteredToast")

        // Seeds the type once: connected counts as wifiNetworkType and disconnected as
        // mobileNetworkType, so the first tryResume or onNetworkRestored can detect a flip.
        if (lastNetworkType == -1) {
            lastNetworkType = if (isNetworkAvailable()) wifiNetworkType else mobileNetworkType
        }

    }

    /*
    * player listener
    * */

    override fun onPrepared(mp: IMediaPlayer?) {
        // A prepare that ends with the alert up (stopped) is paused and moved back to idle so
        // later resume logic can act.
        if (playState == STATE_STOPPED) {
            postEvent("LivePlayerEventPause")
            playState = STATE_IDLE
        }
        // The field is cleared before the delayed seek is posted, so a second prepare cannot
        // replay the same position.
        if (this@NetworkStatePlayerAdapter.pendingSeekPosition > 0) {
            val seek = this@NetworkStatePlayerAdapter.pendingSeekPosition
            this@NetworkStatePlayerAdapter.pendingSeekPosition = 0
            BLog.i(logTag, "seek when prepared when network changed $seek")
            this@NetworkStatePlayerAdapter.postDelayed({ postEvent("LivePlayerEventSeek", seek.toLong()) }, 800)
        }
        // Completes a resume that tryResume deferred because the non-IJK player was not ready.
        if (deferredResume) {
            deferredResume = false
            resumePlayback()
        }
        // previousWasMobile is cleared so later resumes do not restart the freshly prepared stream
        // again.
        prepared = true
        previousWasMobile = false
        sendEvent(558, playState)
    }

    /*
    * handler callback
    * */

    override fun handleMessage(msg: Message?): Boolean {
        when (msg?.what) {
            // Message 10201 only arms resuming; it does not resume by itself.
            10201 -> {
                resumeOnNetworkReady = true
            }
            // Message 10001 resets per-stream state. prepared and resumeOnNetworkReady are cleared
            // before tryResume runs. With those cleared, tryResume on a live context defers for a
            // non-IJK player and returns early for an IJK one. The skip flag and forced free data
            // are reset afterwards.
            10001 -> {
                if (playState == STATE_STOPPED) {
                    playState = STATE_IDLE
                }
                prepared = false
                resumeOnNetworkReady = false
                if (isNetworkAvailable()) {
                    tryResume()
                }
                meteredAlertSkipped = false
                FreeDataUtils.setForceFreeData(false)
            }
        }
        // Returning false leaves the message for the other handler callbacks.
        return false
    }

    /*
    * event
    * */

    override fun onPlayerEvent(what: Int, vararg args: Any?) {
        // Event 65568 releases a command blocked in onCommand.
        if (what == 65568) {
            notifyWaiters()
        }
    }

    /*
    * command
    * */

    override fun onCommand(code: Int, commandExtra: Bundle?): Boolean {
        var needRetry = false
        // For commands 131075 and 131077, when connected and not resumable, the calling thread
        // waits on the lock with no timeout. It continues only after notifyWaiters, which runs
        // from handleNetworkState, stop, onError, event 65568 and the quality or page events. It
        // then returns true so the command is retried.
        if (code == 131075 || code == 131077) {
            if (isNetworkAvailable() && playState != STATE_RESUMABLE) {
                waitingForPlayback = true
                // block the command until the network check wakes it up
                synchronized(lock) {
                    // Posted while holding lock, so its wake-up cannot come before the wait starts.
                    postAction { tryResume() }
                    try {
                        (lock as java.lang.Object).wait()
                    } catch (e: InterruptedException) {
                        BLog.e(logTag, e)
                    }
                }
                waitingForPlayback = false
                needRetry = true
            } else if (playState == STATE_RESUMABLE && isNetworkAvailable()) {
                // Already resumable while connected: the command is not blocked, only the
                // mobile-data tip is queued, and the method returns false.
                postAction { showMobileDataTip() }
            }
        }
        return needRetry
    }

    override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
        // Releases a blocked command so it does not wait on a player that has failed.
        notifyWaiters()
        // let other listeners handle the error
        return false
    }

    /*
    * lifecycle
    * */

    override fun onCreate(savedInstanceState: Bundle?) {
        this.noNetworkOnStart = !this.isNetworkAvailable()
    }

    override fun onStart() {
        inBackground = false
        if (networkReceiver == null) {
            // On the first start, broadcasts are ignored for 100 when an activity exists and
            // getPlayerState() is 0. A connectivity broadcast delivered at registration in that
            // window does not trigger a resume.
            canAutoResume = activity == null || getPlayerState() != 0
            registerNetworkReceiver()
            postDelayed({ canAutoResume = true }, 100)
        } else {
            // On later starts the receiver already exists, so a connected but non-playing player
            // is resumed directly.
            val net = isNetworkAvailable()
            if (net && liveController?.isPlaying() == false) {
                tryResume()
            }
        }
    }

    override fun onResume() {
        // Picks up a return from the free-data service opened by the alert's free-data button.
        resumeAfterMeteredAlert()
    }

    override fun onStop() {
        inBackground = true
    }

    override fun onDestroy() {
        unregisterNetworkReceiver()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        // After a configuration change, a visible alert is shown again in the newly inflated root,
        // and its texts and title are rebuilt for the current network.
        postAction {
            if (bufferingView != null && bufferingView!!.isShowing()) {
                val root: ViewGroup? = playerView?.inflateRootView(null)
                if (root != null) {
                    bufferingView?.show(root, bufferingViewListener)
                    showMeteredWarning()
                }
            }

        }
    }

    /*
    * others
    * */

    override fun stop() {
        // Releases any command still waiting on the lock.
        notifyWaiters()
    }

    protected fun isNetworkAvailable(): Boolean {
        // Falls back to the application context when this worker has none; with neither context it
        // reports disconnected.
        val ctx = context ?: BiliContext.application()
        return ctx != null && NetworkUtils5.isNetworkConnected(ctx)
    }

    protected fun onMeteredNetworkOn() {
        // Called by the receiver when connectivity comes up. The metered-on event is posted only
        // when tryResume left the state non-resumable.
        tryResume()
        if (playState != STATE_RESUMABLE) {
            postEvent("BasePlayerEventMeteredNetworkOn")
        }
    }

    protected fun onMeteredNetworkOff() {
        // Called by the receiver when connectivity drops; onNetworkRestored runs before the
        // metered-off event is posted.
        this.onNetworkRestored()
        postEvent("BasePlayerEventMeteredNetworkOff")
    }

    protected open fun tryResume() {
        // Records a flip to wifiNetworkType. For example, last = 0 (mobile) sets previousWasMobile
        // true, while last = -1 sets it false.
        if (lastNetworkType != wifiNetworkType) {
            this@NetworkStatePlayerAdapter.previousWasMobile = lastNetworkType == this@NetworkStatePlayerAdapter.mobileNetworkType
            lastNetworkType = wifiNetworkType
        }
        // With a live context, an IJK player waits for resumeOnNetworkReady. Any other player,
        // including one whose codec config is null, waits for prepared through deferredResume.
        // Without a live context, resumePlayback runs directly.
        if (isContextAlive()) {
            val codecConfig = ResourceConverter.toCodecConfig(liveController?.getRenderState())
            if (PlayerCodecConfig.Player.IJK_PLAYER == codecConfig?.player && !resumeOnNetworkReady) {
                return
            }
            if (PlayerCodecConfig.Player.IJK_PLAYER != codecConfig?.player && !prepared) {
                deferredResume = true
                return
            }
        }
        this.resumePlayback()
    }

    protected open fun onNetworkRestored() {
        // Records a flip to mobileNetworkType; previousWasMobile becomes true only when the last
        // type was wifiNetworkType.
        if (lastNetworkType != mobileNetworkType) {
            previousWasMobile = lastNetworkType == wifiNetworkType
            lastNetworkType = mobileNetworkType
        }
        val fastPathHelper = NetworkMonitor.getInstance()
        // Acts only when the monitor reports online and the type really flipped. A prepared
        // controller is restarted at its position; otherwise resume is re-enabled and, in the
        // foreground, a resume is posted.
        if (fastPathHelper.isOnlineNetwork() && previousWasMobile) {
            if (liveController?.isPrepared() == true) {
                saveAndRestartPlayback()
            } else {
                postEvent("BasePlayerEventDisableResume", false)
                if (!inBackground) {
                    postEvent("LivePlayerEventResume")
                }
            }
            dismissMeteredView()
            sendEvent(558, playState)
        }
    }

    protected open fun resumePlayback() {
        // Branches are checked in order. 1) Alive and prepared, and either not on free data or
        // flipped with resuming armed: restart. 2) Resumable, prepared and flipped: restart only
        // if the controller is prepared. 3) Idle: repost the network check. 4) Any other
        // non-stopped state: handleNetworkState. A stopped state, which is what the alert sets,
        // does nothing.
        if (isContextAlive() && prepared && (!checkFreeDataAvailable() || previousWasMobile && resumeOnNetworkReady)) {
            saveAndRestartPlayback()
        } else if (playState == STATE_RESUMABLE && prepared && previousWasMobile) {
            if (liveController?.isPrepared() == true) {
                saveAndRestartPlayback()
            }
        } else if (playState == STATE_IDLE) {
            // Removing first keeps at most one network check pending.
            removeCallbacks(networkCheckRunnable)
            this@NetworkStatePlayerAdapter.post(networkCheckRunnable)
        } else if (playState != STATE_STOPPED) {
            handleNetworkState()
        }
    }

    protected open fun handleNetworkState() {
        // Always releases blocked commands, even when the activity is gone or finishing and
        // nothing else happens.
        notifyWaiters()
        if (activity != null && !activity!!.isFinishing) {
            if (playState == STATE_FINISHED) {
                // In the finished state, when there was no network at creation, a position above
                // 10000 is kept for later, and playback stops with error tips. Otherwise the
                // activity is finished.
                if (noNetworkOnStart) {
                    var cp = liveController?.getCurrentPosition() ?: 0
                    if (cp > 10000) {
                        resumePosition = cp
                    }
                    postEvent("LivePlayerEventStopPlayback")
                    postEvent("BasePlayerEventShowErrorTips")
                } else {
                    activity!!.finish()
                }
            } else if (playState == STATE_RESUMABLE) {
                // Resumable: a resume is posted and a saved resumePosition is replayed once as a
                // seek.
                postEvent("LivePlayerEventResume")
                if (resumePosition > 0) {
                    val seek = resumePosition
                    resumePosition = 0
                    BLog.i(logTag, "seek when resume in metered network $seek")
                    postEvent("LivePlayerEventSeek", seek)
                }
            }
        }
    }

    protected fun notifyWaiters() {
        // notifyAll wakes every waiter; each blocked command then returns true and is retried.
        synchronized(lock) {
            (lock as java.lang.Object).notifyAll()
        }
    }

    protected open fun showMeteredDialog() {
        val currentActivity = activity
        // Proceeds when there is no activity or it is not finishing, and only when connected and
        // not already stopped.
        if (currentActivity == null || !currentActivity.isFinishing) {
            if (playState != STATE_STOPPED && isNetworkAvailable()) {
                if (bufferingViewListener == null) {
                    bufferingViewListener = object : NetworkAlertView.NetworkAlertListener {
                        override fun onContinuePlay() {
                            this@NetworkStatePlayerAdapter.showMobileDataTip()
                            postEvent("BasePlayerEventDisableResume", false)
                            // If the alert was raised because free data was not applied, Continue
                            // restarts the stream so it resolves again.
                            if (this@NetworkStatePlayerAdapter.meteredAlertSkipped) {
                                this@NetworkStatePlayerAdapter.saveAndRestartPlayback()
                                markResumable()
                            } else {
                                markResumable()
                                if (this@NetworkStatePlayerAdapter.isUnicomNetwork() && this@NetworkStatePlayerAdapter.isSupportedSourceType() && this@NetworkStatePlayerAdapter.isPlayingWithFreeData()) {
                                    ToastHelper.showShort(
                                            context,
                                            LiveStringIds.unicom_video_play_tips
                                    )
                                }
                                // If the network type flipped, an IJK player reconnects in place
                                // and any other player restarts.
                                if (this@NetworkStatePlayerAdapter.previousWasMobile) {
                                    if (this@NetworkStatePlayerAdapter.isIjkPlayer()) {
                                        this@NetworkStatePlayerAdapter.reconnectPlayback()
                                    } else {
                                        this@NetworkStatePlayerAdapter.saveAndRestartPlayback()
                                    }
                                    markResumable()
                                } else {
                                    BLog.w(logTag, "playing directly when continue clicked, is network changed?")
                                    // Without a flip, a playing stream restarts. Otherwise the
                                    // first frame is marked failed and handleNetworkState takes
                                    // over.
                                    if (this@NetworkStatePlayerAdapter.liveController?.isPlaying() == true) {
                                        this@NetworkStatePlayerAdapter.saveAndRestartPlayback()
                                        markResumable()
                                    } else {
                                        LiveFirstFrameTracker.getInstance()?.markFailed()
                                        handleNetworkState()
                                    }
                                }
                            }
                        }

                        override fun onUnicomClick() {
                            // The flag is set before the service opens, so onResume can restart
                            // once the user comes back with free data enabled.
                            this@NetworkStatePlayerAdapter.pendingMeteredResume = true
                            currentActivity?.let { RouterHelper.openFreeDataService(it, "") }
                            EventReporter2.reportClick(true, clickEventId)
                        }

                        override fun onBackClick() {
                            exitFullscreen()
                        }

                        override fun onAlertClick() {
                            // Outside landscape, tapping the alert pauses playback.
                            if (isNotLandscape()) {
                                pause()
                            }
                        }
                    }
                }
                if (bufferingView == null) {
                    bufferingView = createBufferingView()
                }
                // Free data is available on a mobile network with a supported source. If it
                // already applies to this playback, it is forced on, the title is hidden and the
                // state becomes resumable. Otherwise the skip flag is set and playback stops.
                // Either way execution continues below.
                if (FreeDataUtils.isFreeDataAvailable(currentActivity) && FreeDataUtils.isMobileNetwork() && isSupportedSourceType()) {
                    if (isPlayingWithFreeData()) {
                        applyMeteredAlert()
                        playState = STATE_RESUMABLE
                        FreeDataUtils.setForceFreeData(true)
                        bufferingView?.setTitleVisibility(View.GONE)
                        meteredAlertSkipped = false
                    } else {
                        meteredAlertSkipped = true
                        meteredAlertEnabled = true
                        postEvent("LivePlayerEventStopPlayback")
                    }
                }
                // The bundle flag means the alert was already acknowledged. It is cleared so it
                // works once, and unless the alert was skipped, playback continues and the method
                // returns without showing the view.
                if (paramsBundle != null && paramsBundle?.getParam<Boolean>("bundle_key_metered_alerted", false) == true) {
                    paramsBundle?.setSerializable<Boolean>("bundle_key_metered_alerted", false)
                    if (!meteredAlertSkipped) {
                        postEvent("BasePlayerEventDisableResume", false)
                        handleNetworkState()
                        if (isUnicomNetwork() && isSupportedSourceType() && isPlayingWithFreeData()) {
                            ToastHelper.showShort(context, LiveStringIds.unicom_video_play_tips)
                            meteredAlertEnabled = false
                        }
                        applyMeteredAlert()
                        playState = STATE_RESUMABLE
                        return
                    }
                }
                // The view is shown only when the player view yields a root, but the warning texts
                // are set either way.
                val root: ViewGroup? = playerView?.inflateRootView(null)
                if (root != null) {
                    bufferingView?.show(root, bufferingViewListener)
                }
                this@NetworkStatePlayerAdapter.showMeteredWarning()
            }
        }
    }

    protected open fun dismissMeteredView() {
        // Acts only when the alert is visible. A stopped state, as set by showDataFlowPopup,
        // returns to idle so later resumes can act.
        if (bufferingView != null && bufferingView!!.isShowing()) {
            bufferingView?.dismiss()
            meteredAlertEnabled = false
            postEvent("BasePlayerEventDisableResume", false)
            if (playState == STATE_STOPPED) {
                playState = STATE_IDLE
            }
        }
    }

    protected fun getStatusTitle(): String? {
        // With free data in use, the title comes from resources. Otherwise an existing non-empty
        // title is kept while the context is alive, and in every other case it is reset to null.
        if (isPlayingWithFreeData()) {
            statusTitle = context?.getString(LiveStringIds.live_unicom_network_player_status_title_233)
        } else if (!TextUtils.isEmpty(statusTitle) && isContextAlive()) {
            // just return status title
        } else {
            statusTitle = null
        }
        return statusTitle
    }

    private fun checkFreeDataAvailable(): Boolean {
        val params = playerParams
        // Delegates the decision to FreeDataUtils with the current position, using 0 when there is
        // no controller.
        if (!FreeDataUtils.shouldUseFreeData(context, params, (liveController?.getCurrentPosition() ?: 0).toLong())) {
            return false
        }
        return true
    }

    protected fun isSupportedSourceType(): Boolean {
        val params = playerParams
        val sourceType = params?.videoParams?.resolveParams?.mFrom
        // Only the three listed source strings are supported; a missing source counts as
        // unsupported.
        return "vupload" == sourceType || "live" == sourceType || "clip" == sourceType
    }

    private fun isNotIjkPlayer(): Boolean {
        return !this.isIjkPlayer()
    }

    protected fun isPlayingWithFreeData(): Boolean {
        return isContextAlive() && this.checkFreeDataAvailable()
    }

    private fun checkMeteredPlayback() {
        if (playState == STATE_RESUMABLE && isNetworkAvailable()) {
            postAction { showMobileDataTip() }
        }
    }

    private fun isIjkPlayer(): Boolean {
        val codecConfig = ResourceConverter.toCodecConfig(liveController?.getRenderState())
        // A null codec config counts as not IJK.
        return codecConfig != null && PlayerCodecConfig.Player.IJK_PLAYER == codecConfig.player
    }

    private fun registerNetworkReceiver() {
        // No receiver is registered without an activity, for downloaded sources, or when one
        // already exists.
        if (activity == null || isDownloadedSource() || networkReceiver != null) {
            return
        }
        networkReceiver = NetworkChangeReceiver()
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        try {
            context?.registerReceiver(networkReceiver, filter)
        } catch (e: Exception) {
            ErrorReporter2.report(e)
        }
    }

    private fun unregisterNetworkReceiver() {
        // The reference is cleared even when unregistering throws, so a later onStart registers
        // again.
        if (context != null && networkReceiver != null) {
            try {
                context?.unregisterReceiver(networkReceiver)
            } catch (e: Exception) {
                ErrorReporter2.report(e)
            }
            networkReceiver = null
        }
    }

    private fun isCacheSufficient(): Boolean {
        // The cached duration defaults to 0 without a controller and must be strictly above 500.
        val cacheDuration = liveController?.getValue("GetCachedDuration", 0) ?: 0
        return cacheDuration > cacheDurationThreshold
    }

    protected fun saveAndRestartPlayback() {
        // Only a positive position overwrites pendingSeekPosition, so an earlier saved position
        // survives a 0 reading. Stop is posted before the resolve task; onPrepared later seeks
        // back.
        val cp = liveController?.getCurrentPosition() ?: 0
        if (cp > 0) {
            pendingSeekPosition = cp
        }
        postEvent("LivePlayerEventStopPlayback")
        postEvent("LivePlayerEventRunPlayerContextResolveTask")
    }

    private fun reconnectPlayback() {
        // Both paths run handleNetworkState; the reconnect hook is invoked only when no command is
        // blocked on the lock.
        if (waitingForPlayback) {
            this.handleNetworkState()
        } else {
            this.handleNetworkState()
            liveController?.invoke("httphookReconnect")
        }
    }

    private fun showMeteredWarning() {
        if (context == null || bufferingView == null) {
            return
        }
        bufferingView?.setTitleVisibility(View.VISIBLE)
        bufferingView?.setUnicomText(LiveStringIds.dialog_open_freedata_service)
        // A positive cached amount selects the formatted warning with that number; otherwise the
        // plain text is used.
        val cachedBytes = getCachedBytes() / 1024
        var continueText: String? = null
        if (cachedBytes > 0) {
            continueText = context?.getString(LiveStringIds.dialog_warning_data_fmt, cachedBytes.toString())
        } else {
            continueText = context?.getString(LiveStringIds.dialog_play_by_4g)
        }
        // Unicom cases: an unsupported source shows the third-party warning and hides the
        // free-data button. A skipped alert shows a failure title, embedding the result code for
        // the three listed codes. Free data in use dismisses the alert and continues playing.
        // Other mobile networks and other connected networks get their own titles, and no
        // connection dismisses the alert.
        if (isUnicomNetwork()) {
            if (!isSupportedSourceType()) {
                bufferingView?.setTitle(LiveStringIds.unicom_warning_playing_with_3rd)
                bufferingView?.setUnicomText(0)
                bufferingView?.setContinueText(continueText)
                showDataFlowPopup()
            } else if (meteredAlertSkipped) {
                val resultCode = FreeDataUtils.getLastResultCode()
                if ((resultCode == 2000 || resultCode == 3026 || resultCode == 4004) && context != null) {
                    bufferingView?.setTitle(context?.getString(LiveStringIds.dialog_warning_data_fail_fmt_error_ip, resultCode.toString()))
                } else {
                    bufferingView?.setTitle(LiveStringIds.dialog_warning_data_flow)
                }
                bufferingView?.setContinueText(continueText)
                showDataFlowPopup()
            } else {
                this@NetworkStatePlayerAdapter.dismissMeteredView()
                postEvent("LivePlayerEventHideBufferingView")
                this@NetworkStatePlayerAdapter.handleNetworkState()
                ToastHelper.showShort(context, LiveStringIds.unicom_video_play_tips)
                applyMeteredAlert()
            }
        } else if (FreeDataUtils.isMobileNetwork()) {
            bufferingView?.setTitle(LiveStringIds.dialog_warning_data_flow)
            bufferingView?.setContinueText(continueText)
            showDataFlowPopup()
        } else if (isNetworkAvailable()) {
            bufferingView?.setTitle(LiveStringIds.dialog_warning_fee_wifi)
            bufferingView?.setContinueText(continueText)
            showDataFlowPopup()
        } else {
            dismissMeteredView()
        }
    }

    private fun showDataFlowPopup() {
        if (bufferingView == null) {
            return
        }
        // Other listeners answer through the event list; any true answer means a higher-priority
        // popup is shown and suppresses this alert.
        val eventList = BasePlayerEvent.EventList<Boolean>()
        postEvent("BasePlayerEventIsHigherPopupShown", BasePlayerEvent.DemandPopupWindows.MeteredAlert, eventList)
        if (!eventList.items.contains(true)) {
            // Showing the alert sets the shared state to stopped, reports the show, disables
            // resume, hides buffering and dismisses lower popups before play() is called.
            bufferingView?.showAlert()
            playState = STATE_STOPPED
            EventReporter2.reportShow(true, showEventId)
            postEvent("BasePlayerEventDisableResume", true)
            postEvent("LivePlayerEventHideBufferingView")
            postEvent("BasePlayerEventDismissAllPopupWindow", BasePlayerEvent.DemandPopupWindows.MeteredAlert)
            play()
        }
    }

    private fun getCachedBytes(): Long {
        return 0
    }

    private fun resumeAfterMeteredAlert() {
        // Runs once per free-data click because the flag is cleared first; it restarts only if
        // free data is now available.
        if (isSupportedSourceType() && (bufferingView == null || bufferingView!!.isShowing()) && pendingMeteredResume) {
            pendingMeteredResume = false
            if (FreeDataUtils.isFreeDataAvailable(context)) {
                bufferingView?.dismiss()
                postEvent("BasePlayerEventDisableResume", false)
                saveAndRestartPlayback()
            }
        }
    }

    protected fun markResumable() {
        playState = STATE_RESUMABLE
    }

    protected open fun showMobileDataTip() {
        val shouldUseFreeData = isUnicomNetwork()
        val freeDataSupported = isSupportedSourceType()
        val playingWithFreeData = isPlayingWithFreeData()
        // When free data is in use, a toast is shown and the alert flag is set. Otherwise event
        // 557 carries the tip text once, and only when the activity can supply it.
        if (shouldUseFreeData && freeDataSupported && playingWithFreeData) {
            ToastHelper.showShort(context, LiveStringIds.unicom_video_play_tips)
            applyMeteredAlert()
        } else {
            val doNotTip: String? = this@NetworkStatePlayerAdapter.activity?.resources?.getString(LiveStringIds.live_player_play_with_mobile_data)
            if (doNotTip != null && mobileDataTipPending) {
                sendEvent(557, doNotTip)
                mobileDataTipPending = false
            }
        }
        val logger = LiveLog
        // Forced logging writes the three flags at debug level; otherwise they are written at info
        // level only when levels 4 and 3 are both enabled.
        if (logger.isForceLog()) {
            val message = try {
                "shouldUseFreeData = $shouldUseFreeData freeDataSupported = $freeDataSupported playingWithFreeData = $playingWithFreeData"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.d(logTag, message ?: "")
        } else if (logger.isLevelEnabled(4) && logger.isLevelEnabled(3)) {
            val message = try {
                "shouldUseFreeData = $shouldUseFreeData freeDataSupported = $freeDataSupported playingWithFreeData = $playingWithFreeData"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, message ?: "")
        }
    }

    protected open fun createBufferingView(): NetworkAlertView {
        // Open so subclasses can supply their own alert view; it is called once, on the first
        // showMeteredDialog.
        return NetworkAlertView()
    }

    protected fun isDownloadedSource(): Boolean {
        val params = playerParams
        val tmp: ResolveResourceParams? = params?.videoParams?.getResolveParams()
        // Downloaded sources skip receiver registration.
        return "downloaded" == tmp?.mFrom
    }

    /*
    * helper in unicom fastpath
    * */

    private fun isUnicomNetwork(): Boolean {
        // Requires both free data available for the context and a mobile network.
        return FreeDataUtils.isFreeDataAvailable(context) && FreeDataUtils.isMobileNetwork()
    }

    /*
    * receiver
    * */

    inner class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts are ignored while canAutoResume is false, and lastNetworkConnected is
            // then left unchanged. Otherwise only a change in connectivity acts: true goes to
            // onMeteredNetworkOn and false to onMeteredNetworkOff.
            if (canAutoResume) {
                val connected = isNetworkAvailable()
                if (connected != lastNetworkConnected) {
                    if (connected) {
                        this@NetworkStatePlayerAdapter.onMeteredNetworkOn()
                    } else {
                        this@NetworkStatePlayerAdapter.onMeteredNetworkOff()
                    }
                    lastNetworkConnected = connected
                }
            }
        }
    }

    /**
     * These fields belong to the class, so the play state and alert flag are shared by every
     * instance in the process.
     */
    companion object {
        private val STATE_IDLE = 0
        private var STATE_STOPPED = -1
        private var STATE_RESUMABLE = 1
        private var STATE_FINISHED = 2
        /**
         * Holds -1 (stopped), 0 (idle), 1 (resumable) or 2 (finished).
         */
        private var playState = STATE_IDLE
        private var meteredAlertShown = false

        fun getStateIdle(): Int {
            return STATE_IDLE
        }

        fun getStateStopped(): Int {
            return STATE_STOPPED
        }

        fun getStateResumable(): Int {
            return STATE_RESUMABLE
        }

        fun getStateFinished(): Int {
            return STATE_FINISHED
        }

        fun setPlayState(st: Int) {
            playState = st
        }

        fun getPlayState(): Int {
            return playState
        }

        fun setMeteredAlertShown(shown: Boolean) {
            meteredAlertShown = shown
        }

        fun isMeteredAlertShown(): Boolean {
            return meteredAlertShown
        }

        fun isResumableState(): Boolean {
            // This check has a side effect: if the alert flag is set, the state is reset to idle
            // and the flag cleared first. Then, for example, a resumable state makes this call
            // return false.
            clearMeteredAlertFlag()
            return getPlayState() == getStateResumable()
        }

        private fun applyMeteredAlert() {
            // Set when playback continues on free data; the next isResumableState call consumes
            // it.
            setMeteredAlertShown(true)
        }

        private fun clearMeteredAlertFlag() {
            if (isMeteredAlertShown()) {
                setPlayState(getStateIdle())
                setMeteredAlertShown(false)
            }
        }
    }
}
