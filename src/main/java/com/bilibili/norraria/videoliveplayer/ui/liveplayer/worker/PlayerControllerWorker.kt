/*
 * Links a live player's controller to the player core and answers the core's numbered URL
 * commands. start registers this worker for the core's prepare, lifecycle, view and event
 * callbacks and subscribes to string-named player events; LivePlayerEventListener turns those
 * events into resume, pause, seek and stop calls on the live controller. For URL commands,
 * onCommand reads the media resource from the player params, re-resolves it when the network type
 * changed or the retry counter passes 3, refreshes the asked-for segment through updateSegment,
 * and may take a backup URL from mUrlHandler before writing the URL into the command bundle. The
 * backup-URL cursor, the resume flags and the stall counter are shared across these paths.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import app.player.ErrorReporter2
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.player.ErrorReporter
import app.player.EventDispatcher
import app.player.FreeDataUtils as FreeDataPlayerHelper
import app.player.LiveFirstFrameTracker
import app.player.LiveLog
import app.player.NetworkUtils4 as NetworkUtils
import app.player.PlayerContext
import app.player.PlayerListenerRegistry
import app.player.ResolveManager
import app.player.ResolveRequest
import app.player.ResourceConverter
import com.bilibili.commons.StringUtils
import com.bilibili.norraria.blps.playerwrapper.PlayerController
import com.bilibili.norraria.blps.playerwrapper.UrlHandleException
import com.bilibili.norraria.blps.xplayer.view.BufferingView
import com.bilibili.norraria.playercore.videoview.IVideoView
import com.bilibili.lib.media.resolver.exception.ResolveException
import com.bilibili.lib.media.resource.MediaResource
import com.bilibili.lib.media.resource.PlayIndex
import com.bilibili.lib.media.resource.PlayerCodecConfig
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IMediaPlayer

class PlayerControllerWorker : BasePlayerWorker(), IVideoView.EventListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener {
    /**
     * Counts onStall calls made while no resume is pending; once it exceeds mThreshold (1), that
     * is from the second such call on, each stall hides the buffering tips and may seek to 0.
     */
    private var count: Int = 0
    /**
     * Set when a toggle-play event pauses in landscape mode; while true, onStall does nothing.
     * restartOrResume clears it only in its not-ready branch.
     */
    private var mResumePending: Boolean = false
    /**
     * Filled in onViewCreated and null before then, so onStall skips hideTips until the view
     * exists.
     */
    private var mPlayerView: BufferingView? = null
    /**
     * Set by BasePlayerEventDisableResume. While true, restartOrResume does nothing, and a
     * play/pause toggle carrying true is answered with a pause.
     */
    private var mDisabledResume: Boolean = false
    private var mActivityHash: Int = 0
    /**
     * Cursor into the current segment's backup URL list, kept across calls to pickBackupUnits so
     * that each call tries the next entry.
     */
    private var mBackupUrlIndex: Int = 0
    private val mThreshold: Int = 1
    private val TAG = "PlayerControllerWorker"
    private val KEY_URL_RESOLVED = "url_resolved"
    private val PROTOCOL_QUIC = "quic"
    /**
     * Monitor used only by backoffWait; this class never calls notify on it, so each wait runs its
     * full timeout unless the thread is interrupted.
     */
    private val mRetryLock = java.lang.Object()
    /**
     * Runs 100 ms after scheduleCheck. It sends event 1027 with the player state whenever that
     * state is not -1; for -1 it sends only when the codec config reports Player.NONE, so a -1
     * state with a real codec sends nothing.
     */
    private val mResetDelayCheck = Runnable {
        val delegate = getPlayerState()
        val controller = liveController
        val playerConfig = controller?.getRenderState()
        val codecConfig = ResourceConverter.toCodecConfig(playerConfig)
        if (delegate != -1) {
            sendEvent(1027, delegate, null)
        } else {
            if (codecConfig != null && codecConfig.player === PlayerCodecConfig.Player.NONE)
                sendEvent(1027, delegate, null)
        }
    }
    /**
     * Used by onCommand. handleSegment swaps in a backup URL, and handleUrl re-resolves the
     * resource when the URL it receives is empty.
     */
    private val mUrlHandler: PlayerController.ResolveInterceptor = object : PlayerController.ResolveInterceptor {
        override fun handleSegment(info: Int, what: Int, extra: Bundle?, ticket: MediaResource?): Boolean {
            // The segment index defaults to 0 when extra or its key is missing.
            val index = extra?.getInt("segment_index", 0) ?: 0
            // info only guards against negative values inside pickBackupUnits, and index picks the
            // segment. onCommand passes counter - 4, so retry 5 gives 1.
            val finalUrl = pickBackupUnits(info, index)
            if (!TextUtils.isEmpty(finalUrl)) {
                try {
                    // Returns true once a non-empty backup URL was found, even when ticket is
                    // null, because every step here is null-safe. An exception from set is logged,
                    // and the method then returns false.
                    val playIndex = ticket?.getPlayIndex()
                    val unit = playIndex?.getSegment(index)
                    unit?.url = finalUrl
                    val tmp = playIndex?.segments
                    tmp?.set(index, unit)
                    return true
                } catch (e: Exception) {
                    BLog.e(TAG, e)
                }
            }

            return false
        }

        override fun handleUrl(what: Int, extra: Bundle?, url: String?): Boolean {
            // Only an empty URL triggers re-resolution. A non-empty URL returns false, and the
            // caller keeps its own URL.
            if (StringUtils.isEmpty(url)) {
                val p = playerParams
                if (p != null) {
                    try {
                        val ts = this@PlayerControllerWorker.playerCore
                        val delegate = ts?.getPlayerDelegate()
                        val settings = delegate?.getSettings()
                        val resolver = settings?.createResolver(this@PlayerControllerWorker.context, p.videoParams as ResolveRequest?)
                        val res = resolver?.resolve2(this@PlayerControllerWorker.context, p, 3)
                        if (res != null) {
                            val d = res.getPlayIndex()
                            if (d != null) {
                                // The segment comes from extra's segment_index, or 0 when extra is
                                // null.
                                val unit = d.getSegment(if (extra != null) extra.getInt("segment_index", 0) else 0)
                                if (unit != null) {
                                    val adaptedUrl = unit.url
                                    val ok = !TextUtils.isEmpty(adaptedUrl)
                                    if (ok) {
                                        // The URL goes back through extra under "url"; callers
                                        // read it with agent.getString("url", ...).
                                        extra?.putString("url", adaptedUrl)
                                    }

                                    // True only when the resolved segment has a non-empty URL.
                                    return ok
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception is reported and leads to return false.
                        ErrorReporter2.report(e)
                    }

                    return false
                }
            }

            return false
        }

        /**
         * 选中备份URL
         */
        private fun pickBackupUnits(index: Int, what: Int): String {
            // An empty result means no backup was chosen; callers test it with isEmpty.
            var finalUrl = ""
            val p = playerParams
            val context = context
            // index is only checked for being negative here; what is the segment index.
            if (p == null || index < 0 || context == null) return finalUrl
            val ticket = p.videoParams.getMediaResource()
            val playIndex = ticket.getPlayIndex() ?: return finalUrl
            val unit = playIndex.getSegment(what)
            val backups = unit?.backupUrls
            if (backups == null || backups.isEmpty()) return finalUrl
            val size = backups.size
            // Past the end, the cursor wraps to 0 and this call returns empty. With two usable
            // backups, calls return b0, b1, "", b0 and so on.
            if (mBackupUrlIndex >= size) {
                mBackupUrlIndex = 0
                return finalUrl
            }
            // Empty entries are skipped. While the context is alive, each entry is turned into its
            // free-data form, and an entry that is not allowed is cleared before the loop
            // continues. If no entry breaks the loop, the result ends empty.
            for (i in mBackupUrlIndex until size) {
                finalUrl = backups[i]
                mBackupUrlIndex = i
                if (!StringUtils.isEmpty(finalUrl)) {
                    if (isContextAlive()) {
                        finalUrl = FreeDataPlayerHelper.getFreeDataUrl(context, finalUrl)
                        if (!FreeDataPlayerHelper.isFreeDataUrlAllowed(context, finalUrl)) {
                            finalUrl = ""
                            continue
                        }
                    }
                    // When the context is not alive, the raw backup URL is taken without the
                    // free-data check.
                    break
                }
            }
            if (!TextUtils.isEmpty(finalUrl)) {
                // unit is non-null here, because a non-empty backup list came from it.
                unit!!.url = finalUrl
                playIndex.segments.set(what, unit)
            }
            // Advances past the entry just tried even when nothing usable was found, so the next
            // call starts further on or wraps.
            mBackupUrlIndex++
            return finalUrl
        }
    }

    /**
     * Event 233 posts BasePlayerEventPlayPauseToggle with true and event 234 posts it with false.
     * start subscribes LivePlayerEventListener to that name, so these events reach it.
     */
    private val mPlayerEventListener = object : PlayerContext.PlayerControllerListener {
        override fun onPlayerEvent(event: Int, args: Array<Any?>?) {
            when (event.toLong()) {
                233L -> postEvent("BasePlayerEventPlayPauseToggle", true)
                234L -> postEvent("BasePlayerEventPlayPauseToggle", false)
            }
        }
    }

    /**
     * Must run before the callbacks below can arrive. stop removes only the controller listener
     * added here.
     */
    override fun start() {
        this.playerCore?.addOnPreparedListener(this)
        this.playerCore?.addLifecycleCallbacks(this)
        this.playerCore?.registerViewListener(this)
        this.playerCore?.addEventListener(this)
        this.subscribeEvents(LivePlayerEventListener(this), "LivePlayerEventTogglePlay", "LivePlayerEventPlay", "LivePlayerEventPause", "LivePlayerEventResume", "LivePlayerEventSeek", "LivePlayerEventStopPlayback", "BasePlayerEventDisableResume", "BasePlayerEventPlayPauseToggle")
        this.liveController?.addPlayerControllerListener(this.mPlayerEventListener)
    }

    override fun onPrepared(player: IMediaPlayer?) {
        // The message is only logged when log level 3 is enabled.
        if (LiveLog.isLevelEnabled(3)) {
            var msg: String? = null
            try {
                msg = "PlayerControllerWorker onPrepared"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
            }

            BLog.i("live_first_frame", msg ?: "")
        }

        val instance = LiveFirstFrameTracker.getInstance()
        instance?.markCdnConnected()
        val controller = this.liveController
        // A prepared controller is started directly. Otherwise, outside mini mode and before the
        // controller is ready, restartOrResume runs, which also schedules the state check.
        if (controller != null) {
            if (controller.isPrepared()) {
                controller.start()
            } else if (!this.isMiniMode && !this.isControllerReady()) {
                this.restartOrResume()
            }
        }

    }

    fun disablePlayWhenReady() {
        this.setPlayWhenReady(false)
    }

    private fun setPlayWhenReady(playWhenReady: Boolean) {
        val controller = this.liveController
        controller?.setPlayWhenReady(playWhenReady)
    }

    /**
     * Always schedules the delayed state check first, even when resume is disabled. A ready
     * controller restarts from position 0 and then play() runs; otherwise the pending flag is
     * cleared and the controller resumes unless the layout is landscape.
     */
    fun restartOrResume() {
        this.scheduleCheck()
        if (!this.mDisabledResume) {
            val controller = this.liveController
            if (controller != null) {
                if (this.isControllerReady()) {
                    controller.seekTo(0)
                    controller.start()
                    this.play()
                } else {
                    this.mResumePending = false
                    if (!this.isLandscapeMode) {
                        controller.resume()
                    }
                }
            }
        }
    }

    /**
     * In mini mode the check is still scheduled, but playback is not paused.
     */
    fun pausePlayback() {
        this.scheduleCheck()
        val controller = this.liveController
        if (controller != null) {
            if (!this.isMiniMode) {
                controller.pause()
            }
        }
    }

    /**
     * The seek event is posted before the controller seeks, so listeners see the target first.
     */
    fun seekTo(progressMs: Int) {
        this.postEvent("BasePlayerEventOnVideoSeek", progressMs)
        this.liveController?.seekTo(progressMs)
    }

    /**
     * Returns false, so the error is not claimed as handled; only the delayed state check is
     * scheduled.
     */
    override fun onError(iMediaPlayer: IMediaPlayer?, i: Int, i1: Int): Boolean {
        this.scheduleCheck()

        return false
    }

    override fun stop() {
        this.liveController?.removePlayerControllerListener(this.mPlayerEventListener)
        // The controller is released here only when no core is attached.
        if (!this.isCoreAttached()) {
            this.liveController?.release()
        }
    }

    fun stopPlayback() {
        this.postEvent("BasePlayerEventPlaybackStoped")
        val controller = this.liveController
        controller?.release()
        // Sends 1027 with state 0 at once instead of through the delayed check.
        sendEvent(1027, 0)
    }

    override fun onCompletion(iMediaPlayer: IMediaPlayer?) {
        // Hides the controls immediately, then schedules the state check.
        this.playerController?.hideNow()
        this.scheduleCheck()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        val xPlayerView = this.xPlayerView
        // Cached for onStall; resetLiveDelay runs once the view exists.
        this.mPlayerView = xPlayerView?.getVisibilityListener()
        this.resetLiveDelay()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The hash is kept because activity may already be null in onDestroy. 0 means nothing
        // is registered.
        this.mActivityHash = this.activity?.hashCode() ?: 0
    }

    override fun onStart() {
        val controller = this.liveController
        controller?.onHostStart()
    }

    override fun onResume() {
        // Each resume counts as a stall for the threshold in onStall.
        this.onStall()
    }

    override fun onStop() {
        if (this.isPlaying()) {
            this.play()
        }

    }

    override fun onDestroy() {
        // When the activity is already gone, the hash saved in onCreate is used; otherwise the
        // current activity's hash is. A hash of 0 skips unregistering.
        val prevHash = if (this.activity == null) this.mActivityHash else (this.activity?.hashCode() ?: 0)
        if (prevHash != 0) {
            PlayerListenerRegistry.getInstance().unregisterListener(prevHash)
        }

        // Without an activity, the listener keyed by the core's context config hash is
        // unregistered too.
        if (this.activity == null) {
            val bridge = this.playerCore?.getContextConfig()
            if (bridge != null) {
                PlayerListenerRegistry.getInstance().unregisterListener(bridge.hashCode())
            }

        }

        // Cleared so a later onDestroy finds nothing left to unregister.
        this.mActivityHash = 0
        this.mediaController?.getController(-1)
    }

    override fun onPlayerEvent(what: Int, vararg objs: Any?) {
    }

    /**
     * agent is a copy of bundle handed to mUrlHandler, so handler writes land in the copy and only
     * chosen values go back to bundle. Types not matched below return true.
     */
    override fun onCommand(type: Int, bundle: Bundle?): Boolean {
        val res = this.playerParams
        val agent = Bundle(bundle)
        when (type) {
            // Both types share this path, and a bundle already marked resolved returns at once.
            65573, 131079 ->
                if (bundle?.getBoolean(KEY_URL_RESOLVED, false) == true) {
                    return true
                } else {
                    // A missing counter (-1) or one above 5 throws; for example, counter 6 aborts
                    // the command.
                    val counter = bundle?.getInt("retry_counter", -1) ?: -1
                    if (counter < 0 || counter > 5) {
                        BLog.e(TAG, "retry too much times onNativeInvoke")
                        throw RuntimeException("retry too much times onNativeInvoke")
                    }

                    val ticket = res?.videoParams?.getMediaResource()
                    val d = ticket?.getPlayIndex()
                    if (d != null) {
                        // Counters 4 and 5 wrap the update in retry start and end events.
                        if (counter > 3) {
                            this@PlayerControllerWorker.notifyRetryStart()
                        }

                        val index = bundle?.getInt("segment_index", 0) ?: 0
                        // Update failures are only logged, and the segment's current URL is still
                        // used.
                        try {
                            updateSegment(d, index)
                        } catch (e: ResolveException) {
                            BLog.e(TAG, "exception happened when segment update in segment")
                        }

                        val fetchUrl = d.getSegment(index).url
                        val url: String?
                        if (type == 131079) {
                            val ts = playerCore
                            val isAuto = ts?.getContextConfig()?.mAutoSelect
                            url = if (isAuto == false) FreeDataPlayerHelper.getFreeDataUrl(context, fetchUrl) else fetchUrl
                        } else {
                            // handleUrl acts only on an empty URL, so a non-empty fetchUrl passes
                            // through unchanged.
                            url = if (mUrlHandler.handleUrl(type, agent, fetchUrl)) {
                                BLog.i(TAG, "android last: url after handled by " + mUrlHandler + "," + fetchUrl)
                                agent.getString("url", fetchUrl)
                            } else {
                                fetchUrl
                            }
                        }

                        // The chosen URL is written into the caller's bundle, not the copy.
                        bundle?.putString("url", url)
                        if (counter > 3) {
                            this@PlayerControllerWorker.notifyRetryEnd()
                        }

                        return true
                    } else {
                        return true
                    }
                }

            // Returns false only when there is no live controller; otherwise control leaves the
            // when and returns true.
            65574 -> if (liveController == null) {
                return false
            }

            131073, 131075, 131077, 131081 -> {
                // The resolved mark is consumed here, so the next command of these types is
                // processed in full.
                if (bundle != null && true == bundle.getBoolean(KEY_URL_RESOLVED, false)) {
                    bundle.putBoolean(KEY_URL_RESOLVED, false)
                    return true
                }

                var ticket = res?.videoParams?.getMediaResource()
                val index = bundle?.getInt("segment_index", 0) ?: 0
                val networkType = NetworkUtils.getNetworkType(this@PlayerControllerWorker.context)
                if (networkType == -1) {
                    BLog.w(TAG, "Unknown network!!")
                }

                // the resource has to be replaced when it was resolved for another network
                var changed = !(ticket != null && ticket.networkType == networkType)
                // "-404" is logged when there is no resource.
                BLog.i(TAG, "check resource network: " + (if (ticket == null) "-404" else ticket.networkType.toString() + "," + networkType))
                val counter = bundle?.getInt("retry_counter", -1) ?: -1
                BLog.i(TAG, "ON_RETRY: $counter")
                val nativeUrl = bundle?.getString("url")
                BLog.i(TAG, "native url: " + nativeUrl)
                // For 131081 after the third retry, the resource is re-resolved with an empty
                // resolve cache.
                if (type == 131081) {
                    if (counter > 3) {
                        changed = true
                        ResolveManager.clearCache()
                    }
                }

                // When the network is unchanged, handleSegment first tries a backup URL with
                // counter - 4 as its first argument; retry 4 passes 0.
                if (changed || counter > 3) {
                    var handled = false
                    if (!changed) {
                        handled = this.mUrlHandler.handleSegment(counter - 3 - 1, type, agent, ticket)
                        BLog.i(TAG, "before retry: url after handled by " + this.mUrlHandler + "," + handled + "," + ticket)
                    }

                    // Without a backup URL the thread waits in backoffWait, and then, if
                    // auto-select is off, resolves again. Counters 4, 14, 24 and so on also drop
                    // the flash resource params and clear the cache first.
                    if (!handled) {
                        // retry start
                        this@PlayerControllerWorker.playerCore?.dispatchEvent(65560)
                        this@PlayerControllerWorker.backoffWait(counter)
                        val config = playerCore?.getContextConfig()
                        if (config != null && !config.mAutoSelect) {
                            try {
                                if (counter % 10 == 4) {
                                    res?.videoParams?.mResolveParams?.mExtraParams?.set("is_flash_media_resource", false)
                                    res?.videoParams?.mResolveParams?.mExtraParams?.set("flash_media_resource", "")
                                    ResolveManager.clearCache()
                                }

                                val tmp = playerCore?.getPlayerDelegate()?.getSettings()
                                val resolver = tmp?.createResolver(this@PlayerControllerWorker.context, res?.videoParams as ResolveRequest?)
                                val ticketNew = resolver?.resolve2(this@PlayerControllerWorker.context, res, 3)
                                BLog.i(TAG, "new resource: $ticketNew")
                                // Only a playable new resource replaces ticket; otherwise the old
                                // one, possibly null, is kept.
                                if (ticketNew != null && ticketNew.isPlayable()) {
                                    BLog.i(TAG, "new resource network: " + ticketNew.networkType + "," + networkType)
                                    ticket = ticketNew
                                }
                            } catch (e: ResolveException) {
                                BLog.e(TAG, e)
                            }
                        }
                    }
                }

                if (ticket == null) {
                    // retry end
                    this@PlayerControllerWorker.playerCore?.dispatchEvent(65561)
                    return true
                } else {
                    val playIndex: PlayIndex?
                    if (ticket.getPlayIndex() != null && (type == 131081 || changed)) {
                        try {
                            res?.videoParams?.mMediaResource = ticket
                            bundle?.putInt("is_url_changed", 1)
                            val controller = liveController
                            controller?.invoke("ResetDataSource", res?.videoParams?.mMediaResource)
                            this@PlayerControllerWorker.playerCore?.dispatchEvent(65561)
                            return true
                        } catch (t: Exception) {
                            BLog.e(TAG, "exception happened when CDM_RESET_DATA_SOURCE: " + t)
                            return false
                        }
                    } else {
                        playIndex = ticket.getPlayIndex()
                        if (playIndex != null) {
                            var updateFailure = false
                            var lastUrl: String? = null
                            // When segments are empty, lastUrl stays null and handleUrl below
                            // re-resolves.
                            if (playIndex.segments != null && !playIndex.segments.isEmpty()) {
                                try {
                                    updateSegment(playIndex, index)
                                } catch (e: ResolveException) {
                                    // Only a fatal UrlHandleException marks the update as failed;
                                    // other errors keep the existing segment URL.
                                    updateFailure = e is UrlHandleException && e.isFatal()
                                    BLog.e(TAG, "exception happened when segment update in http open: $updateFailure")
                                }

                                lastUrl = playIndex.getSegment(index).url
                            }

                            if (this@PlayerControllerWorker.mUrlHandler.handleUrl(type, agent, lastUrl)) {
                                lastUrl = agent.getString("url", lastUrl)
                                BLog.i(TAG, "last: url after handled by " + this@PlayerControllerWorker.mUrlHandler.javaClass.simpleName + "," + lastUrl)
                            }

                            BLog.i(TAG, "final url, $lastUrl")
                            // A fatal failure sends an empty URL. Otherwise the bundle URL is
                            // replaced only when lastUrl contains ".flv" and the native URL is
                            // known and lacks ".m4s"; a native "x.m4s" is kept as it is.
                            if (updateFailure) {
                                bundle?.putString("url", "")
                            } else {
                                if (!TextUtils.isEmpty(lastUrl) && nativeUrl != null && !nativeUrl.contains(".m4s") && lastUrl != null && lastUrl.contains(".flv")) {
                                    bundle?.putString("url", lastUrl)
                                }
                            }

                            // Copies is_url_changed from the copy back to the caller's bundle.
                            if (agent.getInt("is_url_changed", 0) != 0) {
                                bundle?.putInt("is_url_changed", 1)
                            }

                            // The resource is stored back even when it did not change.
                            res?.videoParams?.mMediaResource = ticket
                            this@PlayerControllerWorker.playerCore?.dispatchEvent(65561)
                            return true
                        } else {
                            this@PlayerControllerWorker.playerCore?.dispatchEvent(65561)
                            return true
                        }
                    }
                }
            }
        }

        return true
    }

    private fun scheduleCheck() {
        // The state check runs 100 ms later on the worker's handler.
        postDelayed(this.mResetDelayCheck, 100L)
    }

    private fun onStall() {
        if (!this.mResumePending) {
            ++this.count
            if (this.count > this.mThreshold) {
                this.mPlayerView?.hideTips()
                // Upload sources hide the tips but do not seek.
                if (!isUploadSource()) {
                    this.seekTo(0)
                }
            }
        }
    }

    // waits 50 ms for every retry after the third one, at most ten steps
    private fun backoffWait(retriedCount: Int) {
        try {
            if (retriedCount > 3) {
                synchronized(this.mRetryLock) {
                    // Retry 5 waits 50 × 2 = 100 ms, and retry 20 is capped at 13, which gives 500
                    // ms.
                    val mult = if (retriedCount > 13) 13 else retriedCount
                    this.mRetryLock.wait((50 * (mult - 3)).toLong())
                }

            }
        } catch (e: Exception) {
            BLog.e(TAG, e)
        }

    }

    /**
     * Resolution is skipped when the segment already has a URL that the free-data check accepts. A
     * resolve error is logged and rethrown, so callers choose whether to continue.
     */
    private fun updateSegment(ticket: PlayIndex, index: Int) {
        val seg = ticket.getSegment(index)
        // True for a missing segment and for a null or empty URL.
        val needUpdate = seg?.url == null || seg?.url?.isEmpty() ?: false
        // False only when auto-select is off, a free-data network is active and the segment URL is
        // not allowed; with no core, the URL counts as usable.
        val usableFreeData = playerCore?.let {
            val config = it.getContextConfig()
            if (config?.mAutoSelect == false) {
                if (seg != null && FreeDataPlayerHelper.isFreeDataNetworkActive(this@PlayerControllerWorker.context) && !FreeDataPlayerHelper.isFreeDataUrlAllowed(this@PlayerControllerWorker.context, seg.url))
                    return@let false
            }

            true
        } ?: true
        if (!needUpdate && usableFreeData) {
            return
        }
        val params = this.playerParams
        try {
            val ps = playerCore?.getPlayerDelegate()?.getPlayerSettings()
            val resolver = ps?.createSegmentResolver(params?.videoParams?.getResolveParams(), ticket)
            // A null result or an empty URL leaves the old segment in place.
            val demumed = resolver?.resolve(this@PlayerControllerWorker.context, index)
            if (demumed != null) {
                if (!TextUtils.isEmpty(demumed.url)) {
                    val url = Uri.parse(demumed.url)
                    if (url.scheme == "file") {
                        demumed.url = url.path
                    }

                    ticket.segments.set(index, demumed)
                    BLog.d(TAG, "player segment url: ${demumed.url}")
                }
            }
        } catch (e: ResolveException) {
            BLog.e(TAG, e)
            throw e
        }

    }

    // 65560: retry start
    private fun notifyRetryStart() {
        this@PlayerControllerWorker.playerCore?.dispatchEvent(65560)
    }

    // 65561: retry end
    private fun notifyRetryEnd() {
        this@PlayerControllerWorker.playerCore?.dispatchEvent(65561)
    }

    private fun isUploadSource(): Boolean {
        val p = this.playerParams
        val params = p?.videoParams?.getResolveParams()
        val source = params?.mFrom
        // A null mFrom compares as false.
        return "vupload" == source
    }

    private fun resetLiveDelay() {
        if (!this.isVuploadSource()) {
            // Zeroes the live delay on the core's own params, not on playerParams.
            val p = this.playerCore?.getPlayerParams()
            val params = p?.videoParams?.getResolveParams()
            params?.mLiveDelayTime = 0
        }

    }

    /**
     * Nested class, so it reads and sets the worker's private flags and calls its private onStall.
     */
    private class LivePlayerEventListener(private val worker: PlayerControllerWorker) : EventDispatcher.EventListener {
        override fun onEvent(event: String?, args: Array<Any?>) {
            when (event) {
                "LivePlayerEventTogglePlay" -> if (this.worker.isLandscapeMode) {
                    this.worker.mResumePending = true
                    this.worker.pausePlayback()
                } else {
                    this.worker.restartOrResume()
                    this.worker.onStall()
                }

                "LivePlayerEventResume" -> this.worker.restartOrResume()
                "LivePlayerEventPause" -> this.worker.pausePlayback()
                "LivePlayerEventStopPlayback" -> this.worker.stopPlayback()
                "BasePlayerEventPlayPauseToggle" -> if (args.isNotEmpty() && args[0] == true && this.worker.mDisabledResume) {
                    // Only a true payload while resume is disabled is answered with a pause,
                    // posted as a separate action.
                    this.worker.postAction {
                        this.worker.pausePlayback()
                    }
                }

                "LivePlayerEventPlay" -> {
                    // Marks the play URL as parsed for first-frame tracking, then turns off
                    // play-when-ready.
                    val instance = LiveFirstFrameTracker.getInstance()
                    instance?.markPlayUrlParsed()
                    this.worker.disablePlayWhenReady()
                }

                "BasePlayerEventDisableResume" -> this.worker.mDisabledResume = args.isEmpty() || args[0] == true
                "LivePlayerEventSeek" -> if (args.isNotEmpty()) {
                    // The position must arrive as a Long; other types are ignored.
                    val progress = args[0] as? Long
                    if (progress != null) {
                        this.worker.seekTo(progress.toInt())
                    }
                }
            }

        }
    }
}
