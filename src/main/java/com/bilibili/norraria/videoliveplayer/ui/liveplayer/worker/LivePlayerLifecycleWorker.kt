/*
 * Ties a live player's Activity lifecycle to a saved snapshot of position, duration, player state,
 * orientation, download flag and cid, so playback is paused when the page leaves the foreground
 * and restored when it returns. start registers the worker for lifecycle and prepared callbacks
 * and subscribes to player events that update its flags. onPause fills playbackState,
 * onSaveInstanceState writes it to a Bundle, and onCreate keeps the incoming Bundle until onStart
 * or onPrepared reads it back. Delayed Runnables then do the actual seek, resume or pause, and
 * each of them reads or resets the shared playbackState.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.JELLY_BEAN
import android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
import android.os.Build.VERSION_CODES.N
import android.os.Bundle
import app.player.SystemFileReader
import app.player.EventDispatcher
import app.player.PlayerParamsBundle
import app.player.ResourceConverter
import app.player.SizeChangeListener
import app.player.SleepModeContract
import com.bilibili.lib.media.resource.PlayerCodecConfig
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IMediaPlayer
import java.util.Locale

abstract class LivePlayerLifecycleWorker : BasePlayerWorker(), SleepModeContract, IMediaPlayer.OnPreparedListener {

    /**
     * Used as the log tag for BLog messages.
     */
    private val tag = LivePlayerLifecycleWorker::class.java.simpleName

    /**
     * Snapshot captured in onPause, written to and read from the instance-state Bundle, and reset
     * by onSleepModeEnd after a restore is handled.
     */
    private val playbackState = SavedPlaybackState()
    private val pendingState = SavedPlaybackState()

    /**
     * 是否被暂停
     */
    private var suspended = false

    /**
     * 暂停播放时间
     */
    private var stopTime = 0L

    /**
     * 最后一个播放状态
     */
    private var lastPlayerState = 0

    /**
     * 是否说后台，true则处于后台
     */
    private var started = false

    /**
     * MediaPlayer.OnPreparedListener
     */
    private var prepared = false

    /**
     * Counts resumeTask runs that are waiting for the player view to be shown; every exit path
     * except a re-post sets it back to 0.
     */
    private var retryCount = 0

    /**
     * 上次播放状态备份
     */
    private var restoreBundle: Bundle? = null

    /**
     * 控制栏是上锁状态
     */
    private var playerControllerLocked = false

    /**
     * 播放器上下文共享状态
     */
    private var pendingExit = false


    /**
     * Must run before lifecycle or prepared callbacks can reach this worker, because it is what
     * registers them; only the five event names listed below reach the listener.
     */
    open override fun start() {
        playerCore?.addLifecycleCallbacks(this)
        playerCore?.addOnPreparedListener(this)
        subscribeEvents(object : EventDispatcher.EventListener {
            override fun onEvent(event: String?, vararg args: Any?) {
                when (event) {
                    "BasePlayerEventPlayerContextSharingStateChanged" ->
                        if (args.isNotEmpty() && args[0] is Boolean) {
                            setPendingExit(args[0] as Boolean)
                        }
                    "BasePlayerEventPlayingPageChanged" ->
                        prepared = false
                    "BasePlayerEventMeteredNetworkOn" -> {
                        // The handler acts only while suspended, with an activity that has lost
                        // window focus; a return here ends only this onEvent call.
                        if (!isPlaybackAllowed()) {
                            return
                        }

                        val activity = activity
                        if (!isSuspended() || activity == null || activity.hasWindowFocus()) {
                            return
                        }

                        val contextConfig = playerCore?.contextConfig
                        if (contextConfig != null && !contextConfig.mAutoSelect) {
                            val liveController = liveController
                            val codecConfig = ResourceConverter.toCodecConfig(liveController?.getRenderState())
                            if (codecConfig != null && PlayerCodecConfig.Player.IJK_PLAYER == codecConfig.player) {
                                return
                            } else {
                                // Clearing saved makes isStateSaved false, so onResume and
                                // onPrepared do not restore this snapshot afterwards.
                                postEvent("LivePlayerEventStopPlayback")
                                playbackState.saved = false
                            }
                        }
                    }
                    "BasePlayerEventPausedInBackground" ->
                        playbackState.playbackState = 4
                    "BasePlayerEventLockPlayerControllerChanged" ->
                        if (args.isNotEmpty() && args[0] is Boolean) {
                            playerControllerLocked = args[0] as Boolean
                        }
                }
            }
        },
                "BasePlayerEventMeteredNetworkOn",
                "BasePlayerEventLockPlayerControllerChanged",
                // 下一个视频
                "BasePlayerEventPlayingPageChanged",
                "BasePlayerEventPlayerContextSharingStateChanged",
                "BasePlayerEventPausedInBackground"
        )
    }

    /**
     * The snapshot is restored here as well as in onStart because either may run first; a saved
     * snapshot leads to resumeIfSameVideo.
     */
    open override fun onPrepared(mp: IMediaPlayer?) {
        prepared = true
        if (restoreBundle != null) {
            // restoreBundle is read once, by whichever of onPrepared and onStart runs first.
            restoreState(playbackState, restoreBundle)
            restoreBundle = null
        }
        if (isStateSaved(playbackState)) {
            resumeIfSameVideo(playbackState)
        } else if (isActivityDestroyed() && isStateSaved(pendingState)) {
            if (pendingState.lastPosition > 0) {
                postEvent("LivePlayerEventSeek", pendingState.lastPosition)
            }
        }
    }

    override fun stop() {
    }

    /**
     * Only stores the Bundle; reading it is deferred to onStart or onPrepared.
     */
    override fun onCreate(icicle: Bundle?) {
        restoreBundle = icicle
    }

    override fun onStart() {
        if (restoreBundle != null) {
            restoreState(playbackState, restoreBundle)
            BLog.i(tag, "onCreate" + playbackState.lastPosition + "," + playbackState.totalPosition)
            restoreBundle = null
        }
        // Clearing suspended stops the metered-network handler from stopping playback.
        suspended = false
    }

    /**
     * When a saved snapshot exists, resumeTask is queued 500 ms later, but only after onPrepared
     * has run; re-posting replaces a pending run.
     */
    override fun onResume() {
        val activity = activity
        if (activity != null && isStateSaved(playbackState)) {
            if (prepared) {
                removeCallbacks(resumeTask)
                postDelayed(resumeTask, 500)
            }
            seekPlayer(playbackState.lastPosition, playbackState.totalPosition)
            postEvent("BasePlayerEventMediaProgressSeeking", playbackState.lastPosition, playbackState.totalPosition, false)
        }
        // Clearing started makes a pending pauseTask return without pausing.
        started = false
        val currentTime = System.currentTimeMillis()
        val pauseDuration = currentTime - stopTime
        // Example: paused for 600 ms while in state 3 posts a resume; paused for 5 s pauses unless
        // the controller is locked; 86399999 ms is one day minus 1 ms, and longer gaps, including
        // stopTime still 0, do neither.
        if (pauseDuration < 1000 && lastPlayerState == 3) {
            // 暂停不足一秒，继续播放
            postEvent("LivePlayerEventResume")
        } else if (1000 <= pauseDuration && 86399999 >= pauseDuration && !playerControllerLocked) {
            // 暂停不足一天，暂停播放
            postAction {
                pause()
            }
        }
    }

    /**
     * False when there is no controller, its player state is -1, or there are no params; otherwise
     * true, except below API 16 for player type 2 without background music.
     */
    fun isPlaybackAllowed(): Boolean {
        if (liveController == null
                || (liveController?.getPlayerState()) == -1
                || playerParams == null) {
            return false
        }

        return if (isBackgroundMusicEnabled) {
            true
        } else if (SDK_INT < JELLY_BEAN && liveController?.getPlayerType() == 2) {
            false
        } else {
            true
        }
    }

    /**
     * The snapshot is only refreshed for a playable resource, so an unplayable one keeps the
     * previous values.
     */
    override fun onPause() {
        started = true
        if (isPlayable) {
            captureState(playbackState)
        }
        stopTime = System.currentTimeMillis()
        lastPlayerState = state
        // In multi-window mode pauseTask is not scheduled, so the player keeps running while
        // visible beside another app.
        if (!isInMultiWindowMode) {
            removeCallbacks(pauseTask)
            postDelayed(pauseTask, 100L)
        }
    }

    /**
     * 检测当前播放器是不否是多窗口播放
     */
    private val isInMultiWindowMode: Boolean
        get() = if (SDK_INT >= N && activity != null && activity!!.isInMultiWindowMode) {
            // isInMultiWindowMode needs API 24, so older devices always report false here.
            true
        } else false

    override fun onStop() {
        handleBack()
    }

    override fun onDestroy() {
        suspended = false
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // isPlayerRunning is also false when there is no controller, so nothing is written then.
        if (isPlayable && isPlayerRunning) {
            saveState(playbackState, outState)
        }
    }

    /**
     * Inner class so it can read the outer activity, playerCore and playerParams; onStateChanged
     * writes its fields to a Bundle, onStateQueried reads them back and onSleepModeEnd clears
     * them.
     */
    private inner class SavedPlaybackState : SleepModeContract.SleepModeListener {

        var saved = false

        var lastPosition = 0
        var totalPosition = 0
        var playbackState = 0
        /**
         * orientation starts at this value and onSleepModeEnd resets it to it.
         */
        private val defaultOrientation = -56655
        var orientation = defaultOrientation
        /**
         * Null means no flag was captured; it is only written to the Bundle when set, and
         * resumeIfSameVideo copies it into mAutoSelect.
         */
        var downloaded: Boolean? = null
        /**
         * Compared with the current video's cid before a restore is scheduled.
         */
        var lastCid = 0L

        private val keySaved = "BUNDLE_KEY_SAVED"
        private val keyLastCid = "BUNDLE_KEY_LAST_VIDEO_CID"
        private val keyLastPosition = "BUNDLE_KEY_LAST_VIDEO_POSITION"
        private val keyTotalPosition = "BUNDLE_KEY_TOTAL_VIDEO_POSITION"
        private val keyPlaybackState = "BUNDLE_KEY_PLAYBACK_STATE"
        private val keyActivityOrientation = "BUNDLE_KEY_ACTIVITY_ORIENTATION"
        private val keyIsDownloaded = "BUNDLE_KEY_IS_DOWNLOADED"

        val isPausedInBackground: Boolean
            get() =  playbackState == 4
        val isPlaybackStopped: Boolean
            get() = playbackState == 5
        val isPlaybackIdle: Boolean
            get() = playbackState == 0

        /**
         * saved is set to true before writing, so a Bundle restored later reports a saved
         * snapshot; without both a Bundle and an activity nothing is written and saved stays as it
         * was.
         */
        override fun onStateChanged(outState: Bundle?) {
            val activity = activity
            if (outState != null && activity != null) {
                saved = true
                outState.putBoolean(keySaved, saved)
                outState.putInt(keyLastPosition, lastPosition)
                outState.putInt(keyTotalPosition, totalPosition)
                outState.putInt(keyPlaybackState, playbackState)
                outState.putInt(keyActivityOrientation, orientation)
                outState.putLong(keyLastCid, lastCid)
                if (downloaded != null) {
                    outState.putBoolean(keyIsDownloaded, downloaded!!)
                }
                PlayerParamsBundle.putParams(activity, outState, playerParams)
            }
        }

        override fun onStateQueried(inState: Bundle?) {
            if (inState != null) {
                lastPosition = inState.getInt(keyLastPosition)
                totalPosition = inState.getInt(keyTotalPosition)
                playbackState = inState.getInt(keyPlaybackState)
                orientation = inState.getInt(keyActivityOrientation)
                // getBoolean returns false for a missing key, so after a restore downloaded is
                // false rather than null even if it was never written.
                downloaded = inState.getBoolean(keyIsDownloaded)
                saved = inState.getBoolean(keySaved)
                lastCid = inState.getLong(keyLastCid)

                val contextConfig = playerCore?.contextConfig
                // Params from the Bundle are used only when the context config has none, so
                // existing params win.
                if (contextConfig != null && contextConfig.mParams == null) {
                    BLog.i(tag, "resume PlayerParams")
                    val params = PlayerParamsBundle.getParams(context, inState)
                    if (params != null) {
                        contextConfig.mParams = params
                    }
                }
            }
        }

        override fun toString(): String {
            return String.format(Locale.US, "[%d/%d]", lastPosition, totalPosition)
        }

        /**
         * Every field except downloaded goes back to its start value, and clearing saved stops the
         * same snapshot from being restored twice.
         */
        override fun onSleepModeEnd() {
            saved = false
            lastPosition = 0
            totalPosition = 0
            playbackState = 0
            orientation = defaultOrientation
            lastCid = 0L
        }
    }

    /**
     * When playback is not allowed or the page is back in the foreground, it seeks to a positive
     * saved position and, if the snapshot says paused in background, pauses 300 ms later;
     * otherwise it pauses at once.
     */
    private val stateCheckTask: Runnable = object : Runnable {
        override fun run() {
            if (!isPlaybackAllowed() || !started) {
                if (playbackState.lastPosition > 0) {
                    postEvent("LivePlayerEventSeek", playbackState.lastPosition)
                    seekPlayer(playbackState.lastPosition, playbackState.totalPosition)
                }
                if (playbackState.isPausedInBackground) {
                    postDelayed(object : Runnable {
                        override fun run() {
                            pausePlayer()
                        }
                    }, 300L)
                }
            } else {
                pausePlayer()
            }

            // The snapshot is cleared on every run, so it applies once.
            playbackState.onSleepModeEnd()
        }
    }

    /**
     * Waits for the root view to be shown: example, three runs with the view hidden re-post after
     * 100, 200 and 300 ms, and the fourth run resets the count and gives up.
     */
    private val resumeTask: Runnable = object : Runnable {
        override fun run() {
            if (context == null) {
                retryCount = 0
                return
            }

            if (++retryCount > 3) {
                retryCount = 0
                return
            }

            val viewGroup = playerView?.inflateRootView(null)
            if (viewGroup != null && !viewGroup.isShown) {
                postDelayed(this, retryCount * 100L)
                return
            }

            var needResolve = true

            val liveController = liveController
            // A controller in the background is resumed, then message 10201 is sent when
            // auto-select is on or the previous resource has not expired; otherwise the context is
            // asked to resolve again.
            if (liveController != null && liveController.isInBackground()) {
                BLog.i(tag, "resume from background" + playbackState)
                postEvent("LivePlayerEventShowBufferingView")
                liveController.resumeFromBackground()
                val contextConfig = playerCore?.contextConfig
                val params = contextConfig?.mParams
                val videoParams = params?.videoParams
                val resourceObject = videoParams?.mediaResource
                val previousResource = resourceObject?.getPlayIndex()
                if (contextConfig != null && contextConfig.mAutoSelect) {
                    sendEmptyMessage(10201)
                } else if (contextConfig != null && params != null && videoParams != null
                        && resourceObject != null && previousResource != null && !previousResource.isExpired()) {
                    sendEmptyMessage(10201)
                } else {
                    postEvent("LivePlayerEventRunPlayerContextResolveTask")
                }
                needResolve = false
            }

            val lastPlayerController = this@LivePlayerLifecycleWorker.liveController
            if ((lastPlayerController != null) && !lastPlayerController.isCompleted()) {
                // A stopped snapshot is left alone; one paused in background or idle stays paused,
                // and any other saved state resumes.
                if (playbackState.saved && !playbackState.isPlaybackStopped) {
                    if (playbackState.isPausedInBackground || playbackState.isPlaybackIdle) {
                        pausePlayer()
                    } else {
                        postEvent("LivePlayerEventResume")
                        play()
                    }
                }
            }

            retryCount = 0
            // The snapshot is kept when a background resume was started above and cleared
            // otherwise.
            if (needResolve) {
                playbackState.onSleepModeEnd()
            }
        }
    }

    private val focusCheckTask = object : Runnable {
        override fun run() {
            val activity = activity
            // Pauses when there is no activity or its window has lost focus.
            if (activity == null || !activity.hasWindowFocus()) {
                pausePlayer()
            }
        }
    }

    private val pauseTask: Runnable = object : Runnable {
        override fun run() {
            // Runs 100 ms after onPause and skips the pause if onResume has cleared started, or if
            // the last state was 4 or 5.
            if (!started || lastPlayerState == 5 || lastPlayerState == 4) {
                return
            }
            pausePlayer()
        }
    }

    /**
     * 恢复播放器的上下文信息
     * @param inState [SavedPlaybackState.onStateQueried]
     */
    open fun restoreState(listener: SleepModeContract.SleepModeListener?, inState: Bundle?) {
        // Open so subclasses can change how the Bundle is applied; a null listener does nothing.
        listener?.onStateQueried(inState)
    }

    /**
     * 记录当前播放器的状态
     */
    open fun captureState(listener: SleepModeContract.SleepModeListener?) {
        // Listeners that are not SavedPlaybackState are ignored by the safe cast.
        capturePlaybackState(listener as? SavedPlaybackState)
    }

    /**
     * 储存当前的播放器的上下文信息
     * @param outState [SavedPlaybackState.onStateChanged]
     */
    open fun saveState(listener: SleepModeContract.SleepModeListener?, outState: Bundle?) {
        if (outState != null && listener != null) {
            listener.onStateChanged(outState)
        }
    }

    /**
     * Whether the playback state has been saved.
     * @return true if the playback state is saved, false otherwise.
     */
    open fun isStateSaved(listener: SleepModeContract.SleepModeListener?): Boolean {
        // Any listener that is not SavedPlaybackState counts as not saved.
        return (listener as? SavedPlaybackState)?.saved ?: false
    }

    /**
     * 当前视频的cid与保存的cid一致时恢复播放状态
     */
    open fun resumeIfSameVideo(listener: SleepModeContract.SleepModeListener?) {
        // The listener argument is not read; the check is against playbackState and the current
        // resolve cid.
        val contextConfig = playerCore?.contextConfig
        if (contextConfig != null) {
            val params = contextConfig.mParams
            if (params != null && params.videoParams != null) {
                // 始终使用playbackState中保存的状态
                val lastCid = playbackState.lastCid
                val cid = contextConfig.mParams?.videoParams?.resolveParams?.mCid
                if (cid != null && lastCid == cid) {
                    val isDownloaded = playbackState.downloaded
                    if (isDownloaded != null) {
                        contextConfig.mAutoSelect = isDownloaded
                    }

                    // stateCheckTask is scheduled only when the cid matches, and a pending run is
                    // replaced, not duplicated.
                    removeCallbacks(stateCheckTask)
                    postDelayed(stateCheckTask, 100L)
                }
            }
        }
    }

    private fun capturePlaybackState(listener: SavedPlaybackState?) {
        if (listener != null) {
            val duration = liveController?.getDuration() ?: 0
            val currentPosition = liveController?.getCurrentPosition() ?: 0
            // Positions update only when both are positive and playback has not completed;
            // example: duration 0 keeps the earlier lastPosition and totalPosition.
            if (duration > 0 && currentPosition > 0) {
                if (liveController != null && !liveController!!.isCompleted()) {
                    // Save playback state.
                    listener.totalPosition = duration
                    listener.lastPosition = currentPosition
                }
            }

            // Save orientation state.
            val activity = activity
            activity?.let {
                listener.orientation = activity.requestedOrientation
            }

            // Save work state.
            listener.playbackState = state

            // Save downloaded flag and cid of the current video.
            val contextConfig = playerCore?.contextConfig
            val params = contextConfig?.mParams
            val videoParams = params?.videoParams
            if (contextConfig != null && params != null && videoParams != null) {
                listener.downloaded = contextConfig.mAutoSelect
                listener.lastCid = videoParams.resolveParams.mCid
            }
        }
    }

    protected fun isSuspended(): Boolean {
        return suspended
    }

    /**
     * 设置播放器上下文共享状态
     */
    protected fun setPendingExit(pending: Boolean) {
        pendingExit = pending
    }

    /**
     * 播放器上下文是否共享
     */
    protected fun isPendingExit(): Boolean {
        return pendingExit
    }

    /**
     * Called from onStop; pauses and marks the worker suspended when playback is allowed, and
     * finishes the activity when the resource is not playable.
     */
    protected fun handleBack() {
        if (isPlaybackAllowed()) {
            pausePlayer()
            suspended = true
        }

        if (!isPlayable) {
            activity?.finish()
        }
    }

    protected open val isPlayable: Boolean
        get() = playerParams?.videoParams?.mediaResource?.isPlayable() ?: false

    protected val isPlayerRunning: Boolean
        get() = liveController?.isInBackground() == false

    /**
     * 页面已经销毁且设备满足[isSupportedDevice]时返回true
     */
    protected fun isActivityDestroyed(): Boolean {
        // Activity.isDestroyed needs API 17, so older devices always report not destroyed.
        val isDestroyed = SDK_INT >= JELLY_BEAN_MR1 && activity != null && activity!!.isDestroyed
        return isDestroyed && isSupportedDevice()
    }

    protected fun isSupportedDevice(): Boolean {
        return SystemFileReader.isSamsungNougatOrLater()
    }

    protected val isBackgroundMusicEnabled: Boolean
        get() = (paramsBundle?.getParam("bundle_key_player_params_controller_enable_background_music", false) as Boolean?) ?: false

    protected open fun pausePlayer() {
        val activity = activity
        // The pause event is skipped only when the activity is finishing and the player context is
        // shared.
        if (activity == null || !activity.isFinishing || !pendingExit) {
            postEvent("LivePlayerEventPause")
        }
    }

    private fun seekPlayer(position: Int, totalTime: Int) {
        val playerController = playerController
        // Position and total are passed on only when the controller implements SizeChangeListener;
        // otherwise nothing happens.
        if (playerController is SizeChangeListener) {
            (playerController as SizeChangeListener).onSizeChanged(position, totalTime)
        }
    }
}
