/*
 * Coordinates playback over a list of VideoPlaylist entries by handing each entry to the
 * VideoPlayHandler registered under its pageIndex, and reports video and item changes to
 * PlayDirectorListener instances. Construction registers the two built-in handlers plus any
 * supplied entries, counts one reference and subscribes to the controller's video-update event.
 * That event makes updateVideos rebuild the list from the VideoGenerator and then either keep the
 * current video or replay through playIndex. playNext, tryPlayNext and playNextIndex choose
 * between advancing inside the current handler and moving to another list index, while onEvent2,
 * onReset and release attach, detach and finally stop the handlers.
 */
package app.player

import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IMediaPlayer

class VideoPlayDirector private constructor(
    private var playerController: PlayerContext2,
    videoList: List<VideoPlaylist>,
    private var videoGenerator: VideoGenerator,
    handlerFactories: List<HandlerEntry>
) : ReferenceCounter<VideoPlayDirector.Params>(), EventHub.EventListener {
    /** 当前的视频列表 */
    private val videos: MutableList<VideoPlaylist>
    /** 当前播放的视频列表 */
    var currentVideo: VideoPlaylist? = null
        private set
    /** 各种播放类型VideoHandler */
    private val handlers: SparseArray<VideoPlayHandler> = SparseArray()
    /** 当前播放视频index */
    private var currentIndex = 0
    /** 当前监听者 */
    private val listeners = ArrayList<PlayDirectorListener>(1)

    private var attached = false

    /**
     * Fluent builder: build fails with IllegalArgumentException when the controller or generator
     * is unset, while videos and handlers may stay empty.
     */
    class Builder {
        private var playerController: PlayerContext2? = null
        private var videoGenerator: VideoGenerator? = null
        private val videos: MutableList<VideoPlaylist>
        private val handlerFactories: MutableList<HandlerEntry>

        init {
            videos = ArrayList(1)
            handlerFactories = ArrayList(0)
        }

        fun setPlayerController(playerController: PlayerContext2): Builder {
            this.playerController = playerController
            return this
        }

        fun addVideos(videos: List<VideoPlaylist>): Builder {
            this.videos.addAll(videos)
            return this
        }

        fun addHandlers(handlers: List<HandlerEntry>?): Builder {
            if (handlers != null) {
                handlerFactories.addAll(handlers)
            }
            return this
        }

        fun setVideoGenerator(videoGenerator: VideoGenerator): Builder {
            this.videoGenerator = videoGenerator
            return this
        }

        fun build(): VideoPlayDirector {
            requireNotNull(playerController) { "playerController must not be null!!!" }
            requireNotNull(videoGenerator) { "VideoGenerator must not be null!!!" }
            return VideoPlayDirector(playerController!!, videos, videoGenerator!!, handlerFactories)
        }
    }

    /**
     * 切换视频监听器
     */
    interface PlayDirectorListener {

        /**
         * 列表播放完毕
         */
        fun onAllEnded() {}

        /**
         * 视频发生切换时回调
         */
        fun onVideoChanged(video: VideoPlaylist) {}

        /**
         * 视频切换的回调
         */
        fun onVideoSwitched(old: VideoPlaylist, new: VideoPlaylist) {}

        /**
         * item 开始播放
         */
        fun onItemStarted(item: VideoItem2, video: VideoPlaylist) {}

        /**
         * 播放的视频发现该变的回调
         */
        fun onItemSwitched(old: VideoItem2, new: VideoItem2, video: VideoPlaylist) {}

        /**
         * 试图播放下一个时触发的回调
         */
        fun onVideoEnded(video: VideoPlaylist) {}

        /**
         * item 结束
         */
        fun onItemEnded(item: VideoItem2, video: VideoPlaylist) {}
    }

    open class DefaultListener : PlayDirectorListener

    // playerController 将引发的事件交给 VideoPlayDirector 处理
    override fun onEvent(event: String?, vararg args: Any) {
        // Only the video-update event is handled; TextUtils.equals also accepts a null event and
        // returns false for it.
        if (TextUtils.equals(event, "BasePlayerEventOnVideoUpdate")) {
            updateVideos()
        }
    }

    /**
     * Marks the director detached and detaches every handler but keeps them in the array, so a
     * later onEvent2 can attach the same handlers again.
     */
    override fun onReset() {
        BLog.i(TAG, "VideoPlayDirector detach by shared")
        attached = false
        playerController.registerListener(this)

        run {
            var i = 0
            val size = handlers.size()
            while (i < size) {
                val playHandler = handlers.valueAt(i)
                playHandler?.detach()
                i++
            }
        }
    }

    /**
     * Takes the new controller and generator from params, which must both be set or the non-null
     * assertions throw. It then re-subscribes, hands the controller to every handler and rebuilds
     * the list so the current video is resolved against the new context.
     */
    override fun onEvent2(params: Params) {
        BLog.i(TAG, "VideoPlayDirector attach by shared")
        attached = true
        playerController = params.playerController!!
        videoGenerator = params.videoGenerator!!
        playerController.registerEvent(this, "BasePlayerEventOnVideoUpdate")

        run {
            var i = 0
            val size = handlers.size()
            while (i < size) {
                val playHandler = handlers.valueAt(i)
                playHandler?.onAttachController(playerController)
                i++
            }
        }
        updateVideos()
    }

    private fun updateVideos() {
        BLog.i(TAG, "update video...")
        val params = playerController.playerContext.params
        val newVideos = videoGenerator.generate(params)

        // 保持mCurrentVideo指向
        var video: VideoPlaylist? = null
        for ((index, it) in newVideos.withIndex()) {
            val cid = it.cid
            if (currentVideo != null && cid == currentVideo!!.cid) {
                video = it
                currentIndex = index
                break
            }
        }
        videos.clear()
        videos.addAll(newVideos)
        // An empty list stops playback but leaves currentVideo unchanged.
        if (videos.isEmpty()) {
            playerController.stopPlayback()
            BLog.e(TAG, "there are not video to play!!!")
        } else {
            // The current video is kept only when both cid and pageIndex match; its handler then
            // just gets onVideoUpdated and no listener is notified. If the cid-5 entry now has
            // another pageIndex, the list is replayed from the avid lookup instead.
            if (video != null && video.pageIndex == currentVideo?.pageIndex && currentVideo != null) {
                currentVideo = video
                val handler = handlers[currentVideo!!.pageIndex]
                BLog.i(TAG, "update current video...")
                handler?.onVideoUpdated(currentVideo!!)
                return
            }
            BLog.i(TAG, "do not found a video match mCurrentVideo, replay videos")
            playIndex()
        }
    }

    /**
     * 按照索引播放Video
     */
    fun playIndex(idx: Int = -1) {
        // The default -1 selects the first video whose cid, widened to Long, equals params.avid.
        // With no match the index stays -1 and only an error is logged.
        var index = idx
        if (index == -1) {
            val param = playerController.playerContext.params
            for (i in 0 until videos.size) {
                val cid = videos[i].cid.toLong()
                if (cid == param.avid) {
                    index = i
                    break
                }
            }
        }
        val videoNum = videos.size

        // Out-of-range indexes, and a video without a handler, leave currentVideo, currentIndex
        // and every handler untouched; for example, playIndex(2) on a two-video list only logs.
        if (index < 0) {
            BLog.e(TAG, "index = $idx\u4e0d\u80fd\u5c0f\u4e8e0")
        } else if (index >= videoNum) {
            BLog.e(TAG, "index = $idx\u4e0d\u80fd\u5927\u4e8evideos\u7684\u603b\u957f\u5ea6: $videoNum")
        } else {
            val video = videos[index]
            val handler = handlers[video.pageIndex]

            if (handler == null) {
                BLog.w(TAG, "not found playerHandler for type = ${video.pageIndex}")
            } else {
                // Order matters: listeners get onVideoSwitched with the previous video, which is
                // skipped on the first play. currentVideo is then updated before onVideoChanged,
                // and the handler receives the video only after that.
                currentVideo?.also {
                    notifyVideoSwitched(it, video)
                }

                currentIndex = index
                currentVideo = video
                notifyVideoChanged(video)
                handler.setVideo(video)
            }
        }
    }

    /**
     * 暂停当前视频
     */
    fun pauseCurrent() {
        // Asks only the current video's handler to release; other handlers are not touched.
        currentVideo?.also {
            val handler = handlers[it.pageIndex]
            handler?.releaseHandler()
        }
    }

    /**
     * 当前Video是否有项目可以播放
     */
    val isPlayable: Boolean
        get() {
            // More than one video always counts as playable. With exactly one, the handler of the
            // current video, or of the first video if none is current yet, decides through
            // canPlay.
            return when {
                videos.size > 1 -> true
                videos.size > 0 -> {
                    val handler = handlers[(currentVideo ?: videos[0]).pageIndex]
                    handler?.canPlay() == true
                }
                else -> false
            }
        }

    /**
     * 播放下一个， replay为true，则该动作将在全部播放完毕的时候被触发
     */
    fun playNext(replay: Boolean) {
        BLog.i(TAG, "play next...")
        // An empty list does nothing, and with no current video playback starts at index 0. If the
        // current handler can still play, playback advances inside it through tryPlayNext(false),
        // and only an exhausted handler moves the index. At the last index, a replay flags every
        // video and restarts at 0; without replay nothing happens, so 3 videos, currentIndex 2 and
        // replay false make the call a no-op.
        when {
            videos.isEmpty() -> BLog.i(TAG, "videos is empty, do nothing!!!")
            currentVideo == null -> {
                BLog.i(TAG, "not has currentVideo, play index of 0")
                playIndex(0)
            }
            else -> {
                val handler = handlers[currentVideo!!.pageIndex]
                when {
                    handler == null -> BLog.e(TAG, "something error, could not found VideoPlayHandler for mCurrentVideo")
                    handler.canPlay() -> tryPlayNext(false)
                    currentIndex >= videos.size - 1 -> if (replay) {
                        for (it in videos) {
                            it.replay = true
                        }
                        playIndex(0)
                    }
                    else -> playNextIndex()
                }
            }
        }
    }

    fun tryPlayNext(loop: Boolean) {
        BLog.i(TAG, "try to play next videoItem")
        when {
            currentVideo == null -> BLog.w(TAG, "currentVideo is null!!!")
            else -> {
                val handler = handlers[currentVideo!!.pageIndex]
                // With loop true, the handler gets onPlayStateChanged(true) even when canPlay is
                // false; with loop false, an exhausted handler is only logged.
                when {
                    handler == null -> BLog.w(TAG, "could found videoHandler for type = ${currentVideo!!.pageIndex}")
                    !handler.canPlay() -> if (!loop) {
                        BLog.w(TAG, "do not has next item for current video")
                    } else {
                        BLog.w(TAG, "do not has next item for current video, will play first item")
                        handler.onPlayStateChanged(loop)
                    }
                    else -> handler.onPlayStateChanged(loop)
                }
            }
        }
    }

    fun playNextIndex() {
        BLog.i(TAG, "try to play next video")
        when {
            // Stops at the end of the list and never wraps around to index 0.
            currentIndex + 1 >= videos.size -> {
                BLog.w(TAG, "do not has next video")
            }
            else -> playIndex(currentIndex + 1)
        }
    }

    fun dispatchItem(item: VideoItem2) {
        val handler = getHandler(item.type)
        // Items reach a handler only while that handler's video equals currentVideo; a missing
        // handler has already been logged by getHandler.
        when {
            handler == null -> {
            }
            handler.getVideo() != currentVideo -> {
                BLog.w(TAG, "playerHandler for type = ${item.type} is inactive")
            }
            else -> handler.onSwitchItem(item)
        }
    }

    fun addListener(listener: PlayDirectorListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PlayDirectorListener) {
        listeners.remove(listener)
    }

    /**
     * Every notify method iterates the listener list directly, so a listener must not add or
     * remove listeners from inside a callback.
     */
    private fun notifyVideoChanged(video: VideoPlaylist) {
        for (e in listeners) {
            e.onVideoChanged(video)
        }
    }
    /**
     * notify item start
     */
    fun notifyItemStarted(item: VideoItem2, video: VideoPlaylist) {
        for (e in listeners) {
            e.onItemStarted(item, video)
        }
    }
    /**
     * notify new item and old item
     */
    fun notifyItemSwitched(old: VideoItem2, new: VideoItem2, video: VideoPlaylist) {
        for (e in listeners) {
            e.onItemSwitched(old, new, video)
        }
    }
    /**
     * notify item finished.
     */
    fun notifyItemEnded(item: VideoItem2, video: VideoPlaylist) {
        for (e in listeners) {
            e.onItemEnded(item, video)
        }
    }

    private fun notifyVideoSwitched(old: VideoPlaylist, new: VideoPlaylist) {
        for (e in listeners) {
            e.onVideoSwitched(old, new)
        }
    }

    private fun notifyVideoEnded(video: VideoPlaylist) {
        for (e in listeners) {
            e.onVideoEnded(video)
        }
    }

    private fun notifyAllEnded() {
        for (e in listeners) {
            e.onAllEnded()
        }
    }

    /**
     * The handler is attached to the current controller at once. SparseArray.append replaces an
     * existing entry with the same key, so an entry using type 1 or 2 displaces a built-in handler
     * whose onAttach has already run.
     */
    fun registerHandler(type: Int, handler: VideoPlayHandler) {
        handlers.append(type, handler)
        handler.onAttach(playerController)
    }

    /**
     * 返回当前是否有视频
     */
    val isPlayableNow: Boolean
        get() {

            // Has side effects despite being a property: it calls dispatch on the current handler.
            // If that handler cannot play afterwards, it fires onVideoEnded, and on the last index
            // also onAllEnded. For example, with two videos, currentIndex 1 and nothing left after
            // dispatch, both notifications fire and the dispatch result is returned.
            val video = currentVideo
            if (video != null) {
                val handler = getHandler(video.pageIndex)
                if (handler != null) {
                    val has = handler.dispatch()
                    if (!handler.canPlay()) {
                        notifyVideoEnded(video)
                        if (currentIndex + 1 >= videos.size) {
                            notifyAllEnded()
                            return has
                        }
                    }
                    return has
                }
            }
            return false
        }

    /**
     * Forwards player info to the current video's handler only; without a current video the event
     * is dropped.
     */
    fun dispatchPlayerEvent(mp: IMediaPlayer?, what: Int, extra: Int, obj: Bundle?) {
        val video = currentVideo
        if (video != null) {
            val handler = handlers[video.pageIndex]
            handler?.onPlayerInfo(mp, what, extra, obj)
        }
    }

    /**
     * Drops one reference. Only when the count reaches zero or below is every handler stopped and
     * the array cleared, after which no video finds a handler until new ones are registered.
     */
    fun release() {
        decrement()
        if (getCount() <= 0) {
            playerController.registerListener(this)

            var i = 0
            val size = handlers.size()
            while (i < size) {
                val playHandler = handlers.valueAt(i)
                playHandler?.stop()
                i++
            }
            handlers.clear()
        }
    }

    /**
     * Declared above the init block, so it is already set when init logs.
     */
    private val TAG = "VideosPlayDirector"


    private fun getHandler(type: Int): VideoPlayHandler? {
        val handler = handlers[type]
        handler ?: BLog.w(TAG, "not found playerHandler for type = $type")
        return handler
    }


    companion object {
        /**
         * Keys of the two handlers registered in init.
         */
        const val TYPE_INTERACT = 1

        const val TYPE_NORMAL = 2
    }

    /**
     * Runs after the property initializers above it, so handlers and listeners already exist.
     * Built-in handlers are registered first and supplied entries after them; an exception from
     * one entry is logged and the remaining entries are still registered. Nothing starts playing
     * at construction.
     */
    init {
        this.videos = ArrayList(1)
        this.videos.addAll(videoList)
        if (this.videos.size == 0) {
            BLog.w(TAG, "there is no video!!!")
        }

        run {
            val handler = InteractPlayHandler().also { it.setVideosPlayDirector(this) }
            registerHandler(TYPE_INTERACT, handler)
        }
        run {
            val handler = NormalVideoPlayHandler().also { it.setVideosPlayDirector(this) }
            registerHandler(TYPE_NORMAL, handler)
        }
        for (entry in handlerFactories) {
            try {
                entry.handler.also {
                    it.setVideosPlayDirector(this)
                    registerHandler(entry.index, it)
                }
            } catch (e: Exception) {
                BLog.e(TAG, "create videoPlayHandler failed!!! $e")
            }
        }
        increment()

        playerController.registerEvent(this, "BasePlayerEventOnVideoUpdate")
        attached = true
    }

    /**
     * Carries the controller and generator that onEvent2 reads; the setters accept null, but
     * onEvent2 requires both to be set.
     */
    class Params {
        var playerController: PlayerContext2? = null
            private set
        var videoGenerator: VideoGenerator? = null
            private set

        fun setPlayerController(playerController: PlayerContext2?) {
            this.playerController = playerController
        }

        fun setVideoGenerator(playerGenerator: VideoGenerator?) {
            this.videoGenerator = playerGenerator
        }
    }
}
