/*
 * Resizes the portrait live player's container to fit the video's aspect ratio. Videos wider than
 * tall, after applying SAR, get a container placed under line1 with height equal to width divided
 * by the ratio. All other videos get the container height measured once after layout. Every size
 * report goes through onVideoSizeChanged, which classifies the mode and picks one layout method.
 * Reports come from onPrepared, the video view's size listener, and a one-time pre-draw pass after
 * the player context is shared. currentScreenMode, videoAspectRatio and lastAspectRatio carry
 * state between reports, so start() must register the listeners before any resize can happen.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.vertical

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.player.EventDispatcher
import app.player.ResourceIds
import android.support.transition.TransitionManager
import com.bilibili.norraria.blps.xplayer.view.PlayerControls
import com.bilibili.norraria.playercore.videoview.AspectRatio
import com.bilibili.norraria.playercore.videoview.IVideoView
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.BasePlayerWorker
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * PK竖屏条件下画面resize逻辑
 */
class PlayerVerticalPKResizeWorker : BasePlayerWorker(),
        IVideoView.VideoSizeListener,
        IMediaPlayer.OnPreparedListener {
    private val TAG = "PlayerVerticalPKResizeWorker"

    //无效大小值
    private val INVALID_SIZE = -1024

    //场景
    private enum class ScreenMode {

        /**
         * The mode at start and after the portrait reset event. A zero width or height also yields
         * it, but onVideoSizeChanged never stores that result.
         */
        UnKnown,  //未知

        PkScreenMode, //PK视频
        OutPkScreenMode //非pk视频
    }

    //当前屏幕的模式
    private var currentScreenMode = ScreenMode.UnKnown
    //容器大小
    private var containerWidth = INVALID_SIZE
    private var containerHeight = INVALID_SIZE

    // 播放器窗口大小以及view
    private var playerContainer: ViewGroup? = null
    private var lineContainer: ViewGroup? = null
    //宽高比
    private var videoAspectRatio = 0.0f

    /**
     * The ratio seen on the previous report. In PK mode, comparing it with videoAspectRatio
     * decides whether only the height needs adjusting.
     */
    private var lastAspectRatio = 0.0f

    //ui相关数据
    private var videoController: PlayerControls? = null

    //播放器上下文共享时置位，视图创建后按当前视频尺寸resize
    private var pendingSharedResize = false

    /**
     * Registers this worker as the controller's display options; onDestroy sets them back to null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (liveController != null) {
            liveController!!.setDisplayOptions(this)
        }
    }

    /**
     * Uses the parent of the inflated root view as the container and falls back to
     * player_container. line1's bottom edge later becomes the PK top margin.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        playerContainer = (playerView?.inflateRootView(null) as? ViewGroup)?.parent as? ViewGroup
        if (activity != null) {
            if (null == playerContainer) {
                playerContainer = activity?.findViewById(ResourceIds.Id.player_container) as ViewGroup?
            }
            lineContainer = activity?.findViewById(ResourceIds.Id.line1) as ViewGroup?
            measureContainer()

            videoController = xPlayerView?.controlPanel

            if (pendingSharedResize) {

                // Hides the controls before the shared-context resize, so they are not shown over
                // the container while it changes size.
                videoController?.hideAll()

                playerContainer?.let {
                    it.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

                        // Removes itself first, so it runs on one draw only. It then replays the
                        // controller's current video size through onVideoSizeChanged.
                        override fun onPreDraw(): Boolean {
                            playerContainer?.viewTreeObserver?.removeOnPreDrawListener(this)

                            liveController?.let {
                                val videoInfo = it.videoInfo
                                if (videoInfo != null) {
                                    onVideoSizeChanged(videoInfo.width, videoInfo.height, videoInfo.sarNum, videoInfo.sarDen)
                                }
                            }

                            // Returning false cancels this drawing pass. In PK mode, the frame at
                            // the old container size is skipped and the next pass uses the new
                            // height.
                            return currentScreenMode != ScreenMode.PkScreenMode
                        }

                    })
                }
            }
        }

    }


    /**
     * Gives the prepared player's size and SAR to the same path as later size changes.
     */
    override fun onPrepared(mp: IMediaPlayer?) {
        if (liveController != null && mp != null) {
            onVideoSizeChanged(mp.videoWidth, mp.videoHeight, mp.videoSarNum, mp.videoSarDen)
        }
    }

    /**
     * Listens for the portrait-reset and context-sharing events, plus player lifecycle, view and
     * prepared callbacks.
     */
    override fun start() {
        playerCore?.let {
            it.addLifecycleCallbacks(this)
            it.registerViewListener(this)
            it.addOnPreparedListener(this)
        }

        subscribeEvents(object : EventDispatcher.EventListener {
            override fun onEvent(event: String?, vararg args: Any) {

                when (event) {
                    "BasePlayerEventRequestPortraitAndClearViews" -> {
                        // Undoes the PK layout (top margin 0, full height) and resets the mode, so
                        // the next size report lays the container out again.
                        playerContainer?.let {
                            val layoutParams = it.layoutParams
                            if (layoutParams is ViewGroup.MarginLayoutParams) {
                                layoutParams.topMargin = 0
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                            }
                            it.requestLayout()
                        }
                        currentScreenMode = ScreenMode.UnKnown
                    }

                    "BasePlayerEventPlayerContextSharingStateChanged" -> {
                        // The flag is set only when the first argument is Boolean true and a live
                        // controller exists. onViewCreated reads it.
                        if (args.isNotEmpty() && args[0] is Boolean) {
                            if (args[0] == true && liveController != null) {
                                pendingSharedResize = true
                            }
                        }
                    }
                }
            }
        }, "BasePlayerEventRequestPortraitAndClearViews", "BasePlayerEventPlayerContextSharingStateChanged")
    }

    override fun stop() {

    }

    override fun onDestroy() {
        if (liveController != null) {
            liveController!!.setDisplayOptions(null)
        }
    }

    /**
     * Example: the first report is 1280x720. Mode is UnKnown, so applyPkLayout runs. A later
     * 720x1280 report switches the mode, so applyOutPkLayout runs. If the first report is
     * 720x1280, or 0x0 while still UnKnown, applyUnknownLayout runs instead. A 0x0 report in PK
     * mode changes nothing, because videoAspectRatio is not updated.
     */
    override fun onVideoSizeChanged(width: Int, height: Int, sarNum: Int, sarDen: Int) {
        BLog.d(TAG, "onVideoSizeChanged width=" + width + "height=" + height + "isBuffering" + isBuffering())
        val currentMode = calculateScreenMode(width, height, sarNum, sarDen)

        //模式变化时切换布局；PK模式下宽高比变化时只调整高度
        if (currentScreenMode == ScreenMode.UnKnown || currentMode != ScreenMode.UnKnown && currentScreenMode != currentMode) {
            if (currentMode == ScreenMode.PkScreenMode) {
                videoController?.hideAll()
                applyPkLayout()
            } else {
                if (currentScreenMode == ScreenMode.UnKnown) {
                    applyUnknownLayout()
                } else {
                    applyOutPkLayout()
                }
            }
        } else if (currentScreenMode == ScreenMode.PkScreenMode) {
            if (lastAspectRatio != videoAspectRatio) {
                adjustHeightToAspect()
            }
        }

        // Updated on every report, including zero-size ones. Those leave videoAspectRatio
        // unchanged.
        lastAspectRatio = videoAspectRatio
        if (currentMode != ScreenMode.UnKnown) {
            currentScreenMode = currentMode
        }
    }

    /**
     * Used only in the debug log above. It reports whether the view's visibility listener is
     * visible, and false when there is none.
     */
    private fun isBuffering(): Boolean {
        return xPlayerView?.visibilityListener?.isVisible ?: false
    }

    /**
     * 获取播放器容器的宽高
     */
    private fun measureContainer() {

        // The size is read after the next global layout pass, not right away. Until then,
        // containerWidth and containerHeight keep INVALID_SIZE. Before Jelly Bean, the listener is
        // removed through the older method name.
        if (playerContainer != null && containerHeight == INVALID_SIZE) {
            playerContainer?.let { playerContainer ->
                playerContainer.viewTreeObserver?.let {
                    playerContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                this@PlayerVerticalPKResizeWorker.playerContainer?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            } else {
                                this@PlayerVerticalPKResizeWorker.playerContainer?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
                            }
                            containerHeight = this@PlayerVerticalPKResizeWorker.playerContainer?.measuredHeight ?: 0
                            containerWidth = this@PlayerVerticalPKResizeWorker.playerContainer?.measuredWidth ?: 0
                        }
                    })
                }
            }
        }
    }

    /**
     * Side effect: stores the computed ratio in videoAspectRatio. Only a ratio strictly above 1
     * counts as PK, so a square 1.0 video is OutPkScreenMode.
     */
    private fun calculateScreenMode(width: Int, height: Int, sarNum: Int, sarDen: Int): ScreenMode {
        return if (width == 0 || height == 0) {
            ScreenMode.UnKnown
        } else {
            //视频宽高和sar层需要一并影响
            var ratio = width.toFloat() / height.toFloat()
            // SAR is applied only when both parts are positive, so 0 is ignored. For
            // example, 1280x720 with SAR 4:3 gives 1.78 × 4/3 ≈ 2.37.
            if (sarNum > 0 && sarDen > 0) {
                ratio = ratio * sarNum / sarDen
            }

            videoAspectRatio = ratio

            if (videoAspectRatio > 1.0f) {

                ScreenMode.PkScreenMode

            } else {
                ScreenMode.OutPkScreenMode
            }
        }
    }

    /**
     * Example: measured width 1080 and ratio 1.78 give height (1080 / 1.78).toInt() = 606. The top
     * margin becomes line1's bottom edge. The margin and height change only for
     * MarginLayoutParams.
     */
    private fun applyPkLayout() {
        // Animates the following layout change of the container.
        playerContainer?.let { TransitionManager.beginDelayedTransition(it) }

        liveController?.setAspectRatio(AspectRatio.RATIO_ADJUST_CONTENT)

        //修改播放器宽高
        val layoutParams = playerContainer?.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.topMargin = lineContainer?.bottom ?: 0
            if (videoAspectRatio != 0.0f) {
                layoutParams.height = ((playerContainer?.measuredWidth ?: 0) / videoAspectRatio).toInt()
            }
        }

        playerContainer?.requestLayout()
        // Surface and video layout receive the container's current width and the new height. Event
        // 548 carries that height.
        liveController?.setSurfaceSize(playerContainer?.width ?: 0, layoutParams?.height ?: 0)
        liveController?.setVideoLayout(playerContainer?.width ?: 0, layoutParams?.height
                ?: 0, true)
        sendEvent(548, layoutParams?.height ?: 0)
    }

    /**
     * Restores the top margin to 0 and the height to containerHeight measured earlier, then sends
     * event 549 with no arguments.
     */
    private fun applyOutPkLayout() {
        playerContainer?.let { TransitionManager.beginDelayedTransition(it) }

        liveController?.setAspectRatio(AspectRatio.RATIO_ADJUST_CONTENT)

        //修改播放器宽高
        val layoutParams: ViewGroup.LayoutParams? = playerContainer?.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.topMargin = 0
            layoutParams.height = containerHeight
        }
        playerContainer?.requestLayout()
        liveController?.setSurfaceSize(playerContainer?.width ?: 0, containerHeight)
        liveController?.setVideoLayout(playerContainer?.width ?: 0, containerHeight, true)

        sendEvent(549)
    }

    //此前模式未知时，按容器高度布局
    private fun applyUnknownLayout() {
        // Leaves the layout params untouched. It only sizes the surface and video layout to the
        // container height and sends event 547. Both the controller and the container are
        // required.
        liveController?.let { controller ->

            playerContainer?.let {
                controller.setAspectRatio(AspectRatio.RATIO_ADJUST_CONTENT)
                controller.setSurfaceSize(it.width, containerHeight)
                controller.setVideoLayout(it.width, containerHeight, true)
                sendEvent(547)
            }

        }
    }

    /**
     * Used when the ratio changes within PK mode. It recomputes the height for any LayoutParams
     * type, keeps the top margin, and sends no event.
     */
    private fun adjustHeightToAspect() {
        playerContainer?.let { TransitionManager.beginDelayedTransition(it) }

        val layoutParams = playerContainer?.layoutParams
        if (videoAspectRatio != 0.0f && layoutParams != null) {
            layoutParams.height = ((playerContainer?.measuredWidth ?: 0) / videoAspectRatio).toInt()
        }
        playerContainer?.requestLayout()
        liveController?.setSurfaceSize(playerContainer?.width ?: 0, layoutParams?.height ?: 0)
        liveController?.setVideoLayout(playerContainer?.width ?: 0, layoutParams?.height
                ?: 0, true)
    }
}
