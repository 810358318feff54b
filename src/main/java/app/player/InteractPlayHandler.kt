/*
 * Plays an interactive video whose pages are switched by node, and prepares the node's next
 * choices in advance so that a switch can start from a player item that is already set up.
 * setVideo installs the first page's resolve parameters and current item. After the player reports
 * info code 3, or releaseHandler runs once it is prepared, preloadVideos queues one PreloadTask
 * per listed video on handler 3. onSwitchItem either reuses a task in state 4, handing its item to
 * the controller and resolving on handler 2 with the result posted to handler 0, or rewrites the
 * resolve parameters and posts a fresh resolve. The flags resolvedFromPreload, pendingResolve and
 * resolved are shared between these threads and decide what dispatch does; a quality-switch event
 * keeps queued tasks at the new quality.
 */
package app.player

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.lib.blconfig.BLConfig
import com.bilibili.lib.media.resource.MediaResource
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.api.model.Video
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import tv.danmaku.biliplayer.basic.context.PlayerParams
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams
import tv.danmaku.biliplayer.basic.context.VideoViewParams
import tv.danmaku.biliplayer.context.base.DanmakuParams
import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils
import tv.danmaku.biliplayer.view.ScreenCompatLayout
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkAssetUpdateReason
import tv.danmaku.ijk.media.player.IjkMediaAsset
import tv.danmaku.ijk.media.player.IjkMediaConfigParams
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem
import tv.danmaku.ijk.media.player.IjkNetworkUtils
import tv.danmaku.videoplayer.core.videoview.MediaInfoProvider

class InteractPlayHandler : VideoPlayHandler(), EventHub.EventListener {

    /**
     * Playlist set by setVideo and set to null by stop; onSwitchItem returns early while it is
     * null, and its cid becomes the avid of every PreloadTask.
     */
    private var currentVideo: VideoPlaylist? = null

    /**
     * True from the moment onSwitchItem hands over a cached item until the handler-0 runnable
     * posted after that resolve runs; while true, dispatch shows buffering instead of an error and
     * onPlayerInfo does not preload.
     */
    @Volatile private var resolvedFromPreload = false

    /**
     * Set by dispatch when it runs during a preload resolve, so the completion runnable knows to
     * hide the buffering view that dispatch showed.
     */
    @Volatile private var pendingResolve = false

    /**
     * Set on info code 3 and cleared on each switch; releaseHandler preloads only while it is
     * true.
     */
    private var playerPrepared = false

    /**
     * Item last reported as started; onSwitchItem passes it as the previous item to
     * notifyItemSwitched and puts its cid into message 10400.
     */
    private var currentItem: VideoItem2? = null

    /**
     * Result of the latest resolve; dispatch shows the error view when it is false. The non-cached
     * paths set it to true before their resolve is posted.
     */
    @Volatile private var resolved = false

    /**
     * Created by the first showErrorView call and reused after that.
     */
    private var errorView: ErrorView? = null

    /**
     * Preload tasks for the current node; stop cancels and empties it, onEvent rebuilds it on a
     * quality switch, and every switch clears it.
     */
    private val cacheTasks: MutableList<PreloadTask> = ArrayList(4)

    /**
     * Read again on each access, so each PreloadTask takes the expected quality that holds when it
     * is constructed.
     */
    private val defaultQuality
        get() = PlayerParamsHelper3.getExpectedQuality(mPlayerController.appContext)



    override fun getVideo(): VideoPlaylist? {
        return currentVideo
    }

    /**
     * Stores the playlist. Then, only when currentPage is a valid index into pages, it installs
     * that page's resolve params with the playlist's interactive params on the player, posts a
     * task and reports a new item as started. When the index is out of range, the error is logged
     * and the method returns with currentVideo already replaced.
     */
    override fun setVideo(video: VideoPlaylist) {
        currentVideo = video
        val currentPageExp = "currentPage = ${video.currentPage}"
        if (video.currentPage < 0) {
            BLog.e(TAG, "${currentPageExp}不能小于0")
            return
        } else if (video.currentPage >= video.pages.size) {
            BLog.e(TAG, "$currentPageExp" + "不能大于pages的总长度: ${video.pages.size}")
            return
        }

        // Marked as resolved before the resolve is posted, so a dispatch that arrives before any
        // result does not show the error view.
        resolved = true

        // The page entry is cast, so a page of any other type throws ClassCastException here.
        val resolveParams: ResolveResourceParams = video.pages[video.currentPage] as ResolveResourceParams
        resolveParams.mInterParam = video.interactParams
        mPlayerController.playerContext.params.videoParams.resolveParams = resolveParams
        mPlayerController.postTask(null)

        // The item takes its node id and status from the interactive params, and its PlayState
        // uses the same cacheState 1 and source 2 that PlayState starts with.
        currentItem = VideoItem2().apply {
            nodeId = resolveParams.mInterParam.nodeid
            extra = resolveParams.mInterParam.status
            cid = resolveParams.mCid
            type = 1
            payload = PlayState().apply {
                cacheState = 1
                source = 2
            }
        }
        mVideosPlayDirector.notifyItemStarted(currentItem!!, video)
    }

    override fun detach() {
        super.detach()
        mPlayerController.registerListener(this)
    }

    /**
     * Subscribes to quality switches so onEvent can keep preload tasks at the player's quality.
     */
    override fun onAttachController(playerController: PlayerContext2) {
        super.onAttachController(playerController)

        mPlayerController.registerEvent(this, "BasePlayerEventSwitchedQuality")
    }

    /**
     * Only while attached, drops the playlist and cancels every queued or finished preload, so no
     * prepared item is left running; the base stop runs in every case.
     */
    override fun stop() {
        if (isAttached) {
            currentVideo = null

            for (cacheTask in cacheTasks) {
                cacheTask.cancel()
            }
            cacheTasks.clear()

            mPlayerController.registerListener(this)
        }
        super.stop()
    }

    override fun onAttach(playerController: PlayerContext2) {
        super.onAttach(playerController)

        playerController.registerEvent(this, "BasePlayerEventSwitchedQuality")
    }

    /**
     * For the quality-switch event, args[0] must be the new quality as an Int. switchQuality
     * returns the same task when it keeps it, null when the task was cancelled, or a new task that
     * is already posted. Changes are gathered first and applied after the loop, because changing
     * cacheTasks while iterating it would throw ConcurrentModificationException. Example: task A
     * in state 1 and task B in state 2: A gets the new quality in place, and B is removed and
     * replaced by its new task.
     */
    override fun onEvent(event: String?, vararg args: Any) {
        if (TextUtils.equals(event, "BasePlayerEventSwitchedQuality")) {
            BLog.i(TAG, "quality changed, clear cache witch quality do not match target quality")
            val removeList = ArrayList<PreloadTask>(cacheTasks.size)
            val addList = ArrayList<PreloadTask>(cacheTasks.size)
            val quality = args[0] as Int
            for (cacheTask in cacheTasks) {
                val newTask = cacheTask.switchQuality(quality)
                if (newTask == null) {
                    removeList.add(cacheTask)
                } else if (newTask != cacheTask) {
                    // 新创建的缓存 task
                    addList.add(newTask)
                    removeList.add(cacheTask)
                }
            }
            cacheTasks.removeAll(removeList)
            cacheTasks.addAll(addList)
        }
    }

    /**
     * Moves playback to the selected node. A task that matches and is ready supplies the player
     * item and resource; otherwise the page is resolved again from the first resolve params.
     */
    override fun onSwitchItem(selected: VideoItem2) {
        if (currentVideo == null) {
            return
        }

        playerPrepared = false

        var cache: PreloadTask? = null
        // A task can be reused only if its avid is the playlist cid, its cid is the selected cid
        // and its state is 4; if several match, the last one is kept. Every other task is
        // cancelled.
        for (cacheTask in cacheTasks) {
            if ((cacheTask.avid == currentVideo!!.cid) && (cacheTask.cid == selected.cid) && (cacheTask.state == 4)) {
                BLog.i(TAG, "so lucky, hit cache!!!")
                cache = cacheTask
            } else {
                cacheTask.cancel()
            }
        }

        val previousItem = currentItem
        if (previousItem != null) {
            mVideosPlayDirector.notifyItemSwitched(previousItem, selected, currentVideo!!)
        }

        val playerParams = mPlayerController.playerContext?.params
        if (cache != null && cache.playerItem != null) {
            // The payload's PlayState is marked as source 1, and a cacheState of 4 makes the
            // cached item start at the saved position. The payload is then replaced by the Int 1,
            // so a later switch to the same item finds no PlayState.
            val obj: Any? = selected.payload
            if (obj is PlayState) {
                obj.source = 1
                if (obj.cacheState == 4) {
                    cache.playerItem!!.setPlayPosition(obj.position)
                }
            }
            selected.payload = 1

            // The controller is made the item's asset listener before it receives the item,
            // replacing the task's own listener.
            cache.playerItem!!.setAssetUpdateListener(mPlayerController)
            mPlayerController.setPlayerItem(cache.playerItem!!)
            if (playerParams != null && playerParams.videoParams != null){
                playerParams.videoParams.mediaResource = cache.resource
                if (playerParams.videoParams.resolveParams != null){
                    // The expected quality is taken from what the preloaded resource resolved to.
                    // Without the resource or its playIndex it is the default quality.
                    playerParams.videoParams.resolveParams.mExpectedQuality = cache.resource?.playIndex?.quality ?: defaultQuality
                }
            }

            if (playerParams != null && playerParams.videoParams != null){
                if (playerParams.videoParams.resolveParams != null){
                    playerParams.videoParams.resolveParams.mCid = selected.cid
                }
            }
            if (playerParams != null && playerParams.videoParams != null){
                if (playerParams.videoParams.resolveParams != null){
                    playerParams.videoParams.resolveParams.mInterParam?.nodeid = selected.nodeId
                }
            }
            if (playerParams != null && playerParams.videoParams != null){
                if (playerParams.videoParams.resolveParams != null){
                    playerParams.videoParams.resolveParams.mInterParam?.status = selected.extra
                }
            }

            // These flags change before the background work starts: resolvedFromPreload makes
            // dispatch wait, and resolved stays false until requestPlay returns its result.
            resolvedFromPreload = true
            resolved = false
            mPlayerController.sendEvent("DemandPlayerEventOnInteractStartResolveWhenPreload")
            // Handler 2 runs the resolve away from the calling thread, with controller messages
            // sent before and after requestPlay and restoreResolve. If an exception is thrown, the
            // remaining steps are skipped and resolved stays false.
            HandlerThreads.getHandler(2).post(object : Runnable {
                override fun run() {
                    try {
                        mPlayerController.handler.sendEmptyMessage(10001)
                        mPlayerController.setResolveSuspended(false)
                        mPlayerController.handler.sendEmptyMessage(10204)
                        resolved = mPlayerController.requestPlay(false)
                        mPlayerController.restoreResolve()
                        mPlayerController.handler.sendEmptyMessage(10201)
                    } catch (e: Exception) {
                        BLog.i(TAG, "player_context_resolve_failed")
                    } finally {
                        // The finally block posts the outcome to handler 0 even when the resolve
                        // throws, so the success or failure event always fires and
                        // resolvedFromPreload is cleared. It also removes the buffering view if
                        // dispatch showed one in the meantime.
                        HandlerThreads.getHandler(0).post(object : Runnable {
                            override fun run() {
                                if (resolved) {
                                    mPlayerController.sendEvent("DemandPlayerEventOnInteractResolveSuccessWhenPreload")
                                } else {
                                    mPlayerController.sendEvent("DemandPlayerEventOnInteractResolveFailedWhenPreload")
                                }

                                resolvedFromPreload = false
                                if (pendingResolve) {
                                    pendingResolve = false
                                    mPlayerController.hideBufferingView()
                                }
                            }
                        })
                    }
                }
            })
        } else {
            // Without a cache, a saved position becomes a seek in the video params instead of a
            // position on a player item, and the payload is marked as source 2.
            val obj: Any? = selected.payload
            if (obj is PlayState) {
                obj.source = 2
                if (obj.cacheState == 4) {
                    mPlayerController.playerContext?.params?.videoParams?.seekTo(obj.position)
                }
            }

            // Marked as resolved before the posted task runs, as setVideo also does.
            resolved = true

            // The first entry of resolveParamsArray gets the selected cid and becomes the active
            // resolve params. Its expected quality goes back to the default because there is no
            // preloaded resource to take it from.
            if (playerParams != null && playerParams.videoParams != null){
                val paramsArray = playerParams.videoParams.resolveParamsArray
                if (paramsArray != null){
                    if (paramsArray[0] != null){
                        paramsArray[0].mCid = selected.cid
                    }
                }
            }
            if (playerParams != null && playerParams.videoParams != null){
                playerParams.videoParams.resolveParams = playerParams.videoParams.resolveParamsArray?.get(0)
            }
            if (playerParams != null && playerParams.videoParams != null){
                if (playerParams.videoParams.resolveParams != null){
                    playerParams.videoParams.resolveParams.mExpectedQuality = defaultQuality
                }
            }
            if (playerParams != null && playerParams.videoParams != null){
                if (playerParams.videoParams.resolveParams != null){
                    playerParams.videoParams.resolveParams.mInterParam?.nodeid = selected.nodeId
                }
            }
            if (playerParams != null && playerParams.videoParams != null){
                if (playerParams.videoParams.resolveParams != null){
                    playerParams.videoParams.resolveParams.mInterParam?.status = selected.extra
                }
            }

            // Buffering shows and playback pauses until the posted task resolves the new page.
            mPlayerController.showBufferingView()
            mPlayerController.pausePlayer()

            mPlayerController.postTask(null)
        }

        // The payload of message 10400 is a six-slot array: four zeros, then the previous cid (0
        // when there is none), then the selected cid.
        val msg = Message.obtain()
        msg.what = 10400
        msg.obj = arrayOf<Any?>(0, 0, 0, 0,
                if (previousItem == null) 0 else previousItem.cid,
                selected.cid
        )
        mPlayerController.handler.sendMessage(msg)

        // Clearing cacheTasks also drops the reused task; its item now belongs to the controller,
        // and the other tasks were cancelled above.
        currentItem = selected
        if (currentVideo != null) {
            mVideosPlayDirector.notifyItemStarted(selected, currentVideo!!)
        }
        cacheTasks.clear()
    }

    /**
     * Returns true when it handles the end of the page itself: it shows buffering while a preload
     * resolve is still running, or shows the error view after a failed resolve. Otherwise it
     * reports the current item as ended and returns false.
     */
    override fun dispatch(): Boolean {
        // 预加载的结果还没回调
        if (resolvedFromPreload) {

            pendingResolve = true

            // 显示缓冲 view
            mPlayerController.showBufferingView()

            return true
        } else if (!resolved) {
            showErrorView()

            return true
        } else {
            val item = currentItem
            if (item != null) {
                mVideosPlayDirector.notifyItemEnded(item, currentVideo!!)
                return false
            } else {
                return false
            }
        }
    }

    /**
     * Shows the view only when it is not already showing, attaches it to the player's root view
     * and matches the current screen mode.
     */
    private fun showErrorView() {
        if (errorView == null) {
            errorView = ErrorView()
        }
        if (!errorView!!.getShowing()) {
            errorView!!.show(mPlayerController.appContext, mPlayerController.viewAdapter.getRootView(null))
            errorView!!.setScreenMode(mPlayerController.screenMode)
        }
    }

    /**
     * Retry path for the error view's action button. requestPlay runs on handler 2 and the result
     * is applied on handler 0. On success, resolved is set, and the view is hidden and the success
     * event sent only if the view was showing. On failure, resolved is cleared, the failure event
     * is sent and the error view is shown again.
     */
    private fun resolveAndNotify() {
        mPlayerController.sendEvent("DemandPlayerEventOnInteractStartResolveWhenPreload")
        HandlerThreads.getHandler(2).post(object : Runnable {
            override fun run() {
                if (mPlayerController.requestPlay(false)) {
                    HandlerThreads.getHandler(0).post(object : Runnable {
                        override fun run() {
                            resolved = true
                            if ((errorView != null) && errorView!!.getShowing()) {
                                errorView!!.hide()
                                mPlayerController.sendEvent("DemandPlayerEventOnInteractResolveSuccessWhenPreload")
                            }
                        }
                    })
                } else {
                    HandlerThreads.getHandler(0).post(object : Runnable {
                        override fun run() {
                            resolved = false
                            mPlayerController.sendEvent("DemandPlayerEventOnInteractResolveFailedWhenPreload")
                            showErrorView()
                        }
                    })
                }
            }
        })
    }

    /**
     * Info code 3 marks the player as prepared; preloading then starts unless the current item
     * came from a preload whose resolve has not reported yet.
     */
    override fun onPlayerInfo(player: IMediaPlayer?, what: Int, arg1: Int, obj: Bundle?) {
        if (what == 3) {
            playerPrepared = true
            // 已开始解析视频，不管成功或失败都不用缓存了
            if (!resolvedFromPreload) {
                preloadVideos()
            }
        }
    }

    /**
     * Preloads again only once the player has reported that it is prepared.
     */
    override fun releaseHandler() {
        if (playerPrepared) {
            preloadVideos()
        }
    }

    /**
     * Reads the config value "interactive_video.preload", which defaults to "1". A value of 0
     * turns preloading off, 1 spaces the tasks 500 ms apart, and any other number posts them all
     * at the same time. Each task runs after 2000 ms plus its index times that delay: with 1 and
     * three videos, they run at 2000, 2500 and 3000 ms. A value that is not a number makes
     * parseInt throw NumberFormatException.
     */
    private fun preloadVideos() {
        val strategy = BLConfig.getValueConfig().get("interactive_video.preload", "1") as String?
        var config: Int? = null
        if (strategy != null) {
            config = Integer.parseInt(strategy)
        }

        if (config == null || config != 0) {
            // Returns without preloading when the video params have no interactive node, or the
            // node has no preload info or no video list.
            val node = mPlayerController.playerContext.params.videoParams.interactNode ?: return

            val preloadInfo = node.preloadInfo
            var preloadVideos: List<Video>? = null
            if (preloadInfo != null) {
                preloadVideos = preloadInfo.videos
            }

            if (preloadVideos == null) {
                return
            }

            var delay = 0L
            if ((config != null) && (config == 1)) {
                delay = 500L
            }

            for (i in preloadVideos.indices) {
                val handler = HandlerThreads.getHandler(3)
                // Each task uses the playlist cid as its avid, which is the value onSwitchItem
                // compares. State 1 marks the task as queued before it is posted.
                val video = PreloadTask(currentVideo!!.cid, preloadVideos[i].cid.toLong(), handler)
                cacheTasks.add(video)
                video.state = 1
                handler.postDelayed(video, i * delay + 2000)
            }
        } else {
            BLog.i(TAG, "at this strategy, do not cache")
        }
    }


    /**
     * Resolves one video's resource on handler 3 and prepares a started player item for it. The
     * state goes 0 when created, 1 when queued and 2 when running, then ends at 3 when nothing
     * could be resolved or created, or at 4 when an item is ready. run, switchQuality and cancel
     * synchronize on the task, so none of them runs while another is running.
     */
    private inner class PreloadTask(assignedAvid: Long
                                    , assignedCid: Long
                                    , privateHandler: Handler
    ) : Runnable {

        val avid: Long
        val cid: Long
        /**
         * Resolve params built once in init from the player's current ones, set to this task's ids
         * and quality, with the player's extras added.
         */
        val params: PlayerParams
        private val handler: Handler

        /**
         * Set only by run; cancel releases it but does not set it to null.
         */
        @Volatile var playerItem: IjkMediaPlayerItem? = null
            private set

        @Volatile var state = 0

        @Volatile private var cancelled = false

        @Volatile var resource: MediaResource? = null

        /**
         * Declared before the init block, so it already has a value when buildParams reads it.
         */
        @Volatile private var quality = defaultQuality

        init {
            handler = privateHandler
            avid = assignedAvid
            cid = assignedCid
            params = buildParams(avid, cid)
        }

        @Synchronized
        override fun run() {
            // State 2 is set before the cancelled check, so a task that was cancelled first still
            // ends at state 2 without resolving.
            state = 2

            if (cancelled) {
                return
            }

            resource = mPlayerController.resolveResource(params)

            if (cancelled) {
                return
            }

            if (resource != null) {
                playerItem = createPlayerItem(resource!!)
                state = if (playerItem != null) 4 else 3
            } else {
                state = 3
            }

            // If cancelled is set by the end of the run, the item that was just created is
            // released.
            if (cancelled) {
                if (playerItem != null) {
                    playerItem!!.release()
                }
            }
        }

        /**
         * Returns null for a cancelled task and the task itself when the quality already matches.
         * A task that has not started (state below 2) keeps running: its quality in params is
         * changed before run reads it. From state 2 on, the resolve has already used the old
         * quality, so a new task for the same ids is posted at once on handler 3 and this task is
         * cancelled. The new task's quality is whatever defaultQuality returns at that moment.
         */
        @Synchronized
        fun switchQuality(targetQuality: Int): PreloadTask? {
            if (cancelled) {
                return null
            }

            if (targetQuality == quality) {
                return this
            }

            BLog.i(TAG, "quality do not match: current = $quality; target = $targetQuality, re-cache!!!")

            if (state >= 2) {
                BLog.i(TAG, "this runnable already running -- state = $state, create a new to cache")

                val newPreloadTask = PreloadTask(avid, cid, HandlerThreads.getHandler(3))
                newPreloadTask.handler.post(newPreloadTask)

                cancel()
                return newPreloadTask
            }

            quality = targetQuality

            params.videoParams.resolveParams.mExpectedQuality = quality

            return this
        }

        /**
         * Removes the task from its handler if it is still queued, marks it as cancelled and
         * releases any prepared item.
         */
        @Synchronized
        fun cancel() {
            handler.removeCallbacks(this)

            cancelled = true
            if (playerItem != null) {
                playerItem!!.release()
            }
        }

        /**
         * Builds new VideoViewParams whose resolve params are constructed from the player's
         * current ones and then given this task's avid, cid and quality; a new DanmakuParams and
         * the player's extras go with them.
         */
        private fun buildParams(mAvid: Long, mCid: Long): PlayerParams {
            val playerParams = mPlayerController.playerContext.params

            val videoParams = VideoViewParams()
            videoParams.resolveParams = ResolveResourceParams(playerParams.videoParams.resolveParams)
            videoParams.resolveParams.mCid = mCid
            videoParams.resolveParams.mAvid = mAvid

            videoParams.resolveParams.mExpectedQuality = quality

            val newP = PlayerParams(videoParams, DanmakuParams())
            newP.extras.putAll(playerParams.extras)
            return newP
        }

        /**
         * Returns null when the task is cancelled or the resource has no ijk asset. Otherwise it
         * creates an item on handler 2's looper, configures it from the current player's media
         * info and the option helpers, attaches the tracker and listeners, and starts it before
         * returning.
         */
        private fun createPlayerItem(resource: MediaResource): IjkMediaPlayerItem? {
            if (cancelled) {
                return null
            }

            val assets = resource.ijkMediaAsset ?: return null

            val context = mPlayerController.appContext
            val playerItem = IjkMediaPlayerItem(NativeLibFinder.getInstance(context),
                context, HandlerThreads.getLooper(2), 2)
            val config = IjkMediaConfigParams()
            val mediaInfoProvider = mPlayerController.playerContext.params.videoParams
            config.mEnableHwCodec = mPlayerController.mediaConfig.ready
            IjkOptionsHelper.applyToConfig(config, mediaInfoProvider as MediaInfoProvider)
            config.mTcpConnetTimeOut = IjkOptionsHelper.getTcpConnectTimeout()
            config.mTcpReadWriteTimeOut = IjkOptionsHelper.getTcpReadWriteTimeout()
            config.mEnableDecodeSwitch = IjkOptionsHelper.isDecodeSwitchEnabled()
            config.mCodecFakeNameString = IjkOptionsHelper.getCodecFakeName()
            config.mUseNewFindStreamInfo = IjkOptionsHelper.getIjkVodNewFindStreamInfo()
            // Rendering of the last frame is forced only when the current media is live.
            config.mForceRenderLastFrame = mediaInfoProvider.isLive()
            // Initial cache time of 500 ms for the prepared item.
            config.mInitCacheTime = 500L
            config.mEnableH265Codec = IjkOptionsHelper.isH265Enabled(context)
            config.mEnableVariableBuffer = IjkOptionsHelper.isVariableBufferEnabled()
            config.mVariableValue = IjkOptionsHelper.getVariableValue()

            playerItem.init(assets, config)
            playerItem.initIjkMediaPlayerTracker(mediaInfoProvider.getUrl(),
                1, null, 0, null, 0,
                cid, IjkOptionsHelper.getTrackerOptions())
            playerItem.setAssetUpdateListener(PreloadAssetListener(context))
            playerItem.setOnTrackerListener(PlaybackStatsReporter.getInstance())

            playerItem.start()
            return playerItem
        }

        /**
         * Serves asset requests from the preloaded item. For any reason other than 0, it clears
         * the flash-resource extras and the resolve cache, resolves again with the task's params
         * and returns the new asset. It stores the resource on both the params and the task, so
         * onSwitchItem passes the new one to the controller.
         */
        private inner class PreloadAssetListener constructor(private val context: Context) : IjkMediaPlayerItem.IjkMediaPlayerItemAssetUpdateListener {

            override fun onAssetUpdate(updateReason: IjkAssetUpdateReason): IjkMediaAsset? {
                val reason = updateReason.getReason()
                BLog.i(TAG, "onAssetUpdate called, reason: $reason")
                // Reason 0 returns null without resolving again.
                if (reason == 0) {
                    return null
                }

                params.videoParams.resolveParams.mExtraParams.set("is_flash_media_resource", java.lang.Boolean.valueOf(false))
                params.videoParams.resolveParams.mExtraParams.set("flash_media_resource", "")
                ResolveManager.clearCache()

                val mediaResource = mPlayerController.resolveResource(params)
                if (mediaResource != null) {
                    params.videoParams.mediaResource = mediaResource
                    resource = mediaResource
                    return mediaResource.ijkMediaAsset
                }
                return null
            }

            /**
             * Uses the free-data URL when free-data playback is available and that URL is not
             * empty; in every other case the original URL is returned.
             */
            override fun onMeteredNetworkUrlHook(url: String, type: IjkNetworkUtils.NetWorkType?): String? {
                var url: String? = url
                if (FreeDataPlayerUtils.isFreeDataPlayable(context.getApplicationContext())) {
                    val freeDataUrl = FreeDataPlayerUtils.getFreeDataUrl(context.getApplicationContext(), url)
                    if (!TextUtils.isEmpty(freeDataUrl)) {
                        url = freeDataUrl
                    }
                }
                return url
            }
        }

    }


    /**
     * Overlay shown when a resolve fails; it is inflated on first use. Back goes to the activity's
     * onBackPressed. The action button asks for portrait playing when the view-changed flag is
     * set, and otherwise retries through resolveAndNotify.
     */
    private inner class ErrorView : View.OnClickListener {

        private var errorLayout: ScreenCompatLayout? = null
        private var errorText: TextView? = null

        override fun onClick(v: View) {
            if (v.getId() == R.id.error_action) {
                val accessor = ParamsBundle.fromParams(mPlayerController.playerContext.params)
                if (accessor.getValue("bundle_key_player_params_view_changed", false)) {
                    mPlayerController.sendEvent("BasePlayerEventRequestPortraitPlaying")
                    mPlayerController.dispatchPlayerEvent(1042, true)
                } else {
                    resolveAndNotify()
                }
            }
        }

        fun setScreenMode(screenMode: PlayerScreenMode) {
            if (errorLayout != null) {
                errorLayout!!.setScreenMode(screenMode)
            }
        }

        /**
         * Counts as showing only after inflation and while the layout is actually shown on screen.
         */
        fun getShowing(): Boolean {
            return errorLayout != null && errorLayout!!.isShown()
        }

        /**
         * Removes the layout from any earlier parent before adding it to the given one, because
         * addView throws IllegalStateException for a view that already has a parent. Nothing
         * appears when the parent is null or inflation did not happen.
         */
        fun show(context: Context, parent: ViewGroup?) {
            inflateErrorLayout(context, parent)
            if ((parent != null) && (errorLayout != null)) {
                val oldParent = errorLayout!!.getParent()
                if (oldParent is ViewGroup) {
                    oldParent.removeView(errorLayout)
                }
                parent.addView(errorLayout)
                errorLayout!!.setVisibility(View.VISIBLE)
                if (errorText != null) {
                    errorText!!.setText(context.getString(R.string.video_load_error_failed))
                }
            }
        }

        fun hide() {
            if (errorLayout != null) {
                errorLayout!!.setVisibility(View.GONE)
            }
        }

        /**
         * Inflates only once, and only when both context and parent are given; attachToRoot is
         * false, so show decides where the layout is added.
         */
        private fun inflateErrorLayout(context: Context?, viewGroup: ViewGroup?) {
            if (errorLayout == null && context != null && viewGroup != null) {
                val inflateLayout = LayoutInflater.from(context)
                        .inflate(R.layout.bili_app_layout_player_error, viewGroup, false)
                errorLayout = inflateLayout as ScreenCompatLayout

                if (errorLayout != null) {
                    errorLayout!!.setOnBackClickListener(object : ScreenCompatLayout.OnBackClickListener {
                        override fun onBackClicked() {
                            if (mPlayerController.activity != null) {
                                mPlayerController.activity!!.onBackPressed()
                            }
                        }
                    })
                    errorText = errorLayout!!.findViewById<View>(R.id.error_text) as TextView
                    // Returning true consumes every touch, so the player underneath gets no input
                    // while the error is shown.
                    errorLayout!!.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            return true
                        }
                    })

                    val errorActionView = errorLayout!!.findViewById<View>(R.id.error_action)
                    errorActionView.setOnClickListener(this)
                }
            }
        }
    }


    /**
     * Per-item state kept in VideoItem2.payload. source becomes 1 when the item is switched to
     * from a cache and 2 otherwise; a cacheState of 4 makes onSwitchItem apply the stored
     * position.
     */
    class PlayState {

        var source = 2

        var cacheState = 1

        var position: Long = 0
    }


    companion object {
        private const val TAG = "InteractVideoPlayHandler"
    }
}
