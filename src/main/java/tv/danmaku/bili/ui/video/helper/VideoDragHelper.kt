/*
 * Keeps the video detail screen's collapsing app bar, player container and cover sized and
 * scrolled to fit the video's aspect ratio. It switches between a Normal mode, fixed at 16:9, and
 * a Complex mode, where a tall video can be collapsed down to 16:9. updateAspectRatio picks the
 * mode, and syncHeights with computeVideoHeight derives the container height from the screen
 * width. App bar offset listeners feed each offset into updateViewport, which moves the container
 * and sends a viewport rectangle to the player. An animated mode change runs as a posted chain in
 * expandRunnable while `animating` is set; most entry points then return early, and the last
 * requested mode waits in pendingMode until the chain ends.
 */
package tv.danmaku.bili.ui.video.helper

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.ScaleFabBehavior
import android.view.View
import android.widget.FrameLayout
import app.player.DensityUtils as DensityUtils4
import app.player.ScreenUtils2 as DisplayInfo
import app.player.ErrorLogger2
import common.FabController
import common.HeightListener
import app.player.BarUtils
import app.player.PlayerHostActivityBase as PlayerService2
import app.player.StatusBarHelper
import com.bilibili.base.BiliContext
import com.bilibili.lib.image.ScalableImageView
import java.lang.reflect.Method
import tv.danmaku.bili.AppResources.AppId
import tv.danmaku.bili.ui.video.VideoDetailsActivity
import tv.danmaku.bili.ui.video.viewmodel.UgcVideoModel
import tv.danmaku.bili.ui.video.widgets.AppBarOffsetHelper
import tv.danmaku.bili.ui.video.widgets.AppBarScrollObserverBehavior
import tv.danmaku.bili.ui.video.widgets.LockableCollapsingToolbarLayout
import tv.danmaku.bili.ui.video.widgets.SoftInputWatcher
import tv.danmaku.biliplayer.api.PlayerApiWrapper
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.features.verticalplayer.VideoScreenModeHelper
import tv.danmaku.videoplayer.core.videoview.AspectRatio

/**
 * All views are looked up once from the activity at construction, so a null activity or a missing
 * id leaves that field null and the code that depends on it skipped.
 */
class VideoDragHelper(val activity: Activity?, private val placeholderView: View?) {
    enum class DragMode {
        Normal,
        Complex
    }

    enum class ScrollState {
        AppBar,
        Content
    }

    /**
     * Filled on the first successful reflective lookup in computeScrollDuration; while it stays
     * null the lookup is retried on every call.
     */
    private var offsetMethod: Method? = null
    /**
     * Latest app bar offset; beginDragScroll compares it to the 16:9 target and saves it for
     * endDragScroll.
     */
    var scrollOffset: Int = 0
    /**
     * Offset last applied to the video container and viewport; setContentOffset does nothing when
     * the same value arrives again.
     */
    private var contentOffset: Int = 0
    /**
     * Int.MIN_VALUE means no offset is saved. endDragScroll acts only when an offset is saved, then
     * resets it to Int.MIN_VALUE.
     */
    private var savedOffset: Int = Int.MIN_VALUE
    /**
     * Content makes updateScrollFlags lock or freeze the toolbar, while AppBar lets it scroll and
     * re-attaches the FAB listener.
     */
    var scrollState = ScrollState.AppBar
    private var dragMode = DragMode.Normal

    private var videoModel: UgcVideoModel? = null

    /**
     * Previous shouldShowFAB result, so updateAudioState is called only when the result flips.
     */
    private var fabVisible: Boolean = true
    private val fabBounds: Rect = Rect()

    private var controller: FabController? = null
    private var heightListener: HeightListener? = null
    private val windowHelper: SoftInputWatcher = SoftInputWatcher(activity?.window)
    /**
     * Rectangle sent to the player; its top is moved by contentOffset in Complex mode.
     */
    private val viewportRect: Rect = Rect(0, 0, 0, 0)
    /**
     * Size of the video container, refreshed by layoutChangeListener whenever its bounds change.
     */
    private val containerRect: Rect = Rect(0, 0, 0, 0)
    /**
     * Cached player service, fetched again when it is missing or reports itself disabled.
     */
    private var viewportRequest: PlayerApiWrapper? = null

    private var interactionActive = false

    /**
     * Height from the last computeVideoHeight call; syncHeights(false) reuses it without
     * recomputing.
     */
    private var targetHeight: Int = 0
    private var lastAspectRatio: Double = 0.0
    private var lockedAspectRatio: Double = 0.0

    /**
     * Both ranges are written only on the Complex branch of computeVideoHeight; for a 1080 px wide
     * screen and a clamped ratio of 1.0 they become 607 and 1080.
     */
    private var normalScrollRange: Int = 0
    private var complexScrollRange: Int = 0

    /**
     * Dragging the app bar is refused while a mode transition runs or while getPlayerState reports
     * 3.
     */
    val dragCallback: AppBarLayout.Behavior.DragCallback? = object : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            return getPlayerState() != 3 && !animating
        }
    }

    private val coordinatorLayout: CoordinatorLayout?
    private val appBarLayout: AppBarLayout?
    private val collapsingToolbar: CollapsingToolbarLayout?
    private val coverView: ScalableImageView?
    private val playCover: View?
    private val videoContainer: FrameLayout?
    private val videoContainerSpace: FrameLayout?

    init {
        coordinatorLayout = activity?.findViewById<CoordinatorLayout?>(AppId.coordinatorLayout)
        appBarLayout = activity?.findViewById<AppBarLayout?>(AppId.appbar)
        collapsingToolbar = activity?.findViewById<CollapsingToolbarLayout?>(AppId.collapsing_toolbar)
        coverView = activity?.findViewById<ScalableImageView?>(AppId.cover)
        playCover = activity?.findViewById(AppId.play_cover) as View?
        videoContainer = activity?.findViewById<FrameLayout?>(AppId.videoview_container)
        videoContainerSpace = activity?.findViewById<FrameLayout?>(AppId.videoview_container_space)
        videoModel = UgcVideoModel.get(activity)
    }

    /**
     * Shrinks the app bar to the 16:9 offset while the soft keyboard is shown and restores the
     * saved offset when it hides.
     */
    private val windowListener = object : SoftInputWatcher.SoftInputListener {
        override fun onSoftInputShow(height: Int) {
            beginDragScroll()
        }

        override fun onSoftInputHide(height: Int) {
            endDragScroll()
        }
    }

    /**
     * Acts only on a real bounds change. It re-decides whether keyboard events are watched, then
     * recomputes the viewport for the new container size.
     */
    private val layoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
            windowHelper.setListener(if (isNotVerticalThumb()) windowListener else null)
            containerRect.set(0, 0, right - left, bottom - top)
            updateViewport()
        }
    }

    /**
     * Skipped for mango videos and during mode transitions. Otherwise it hides or shows the
     * controls over 200 ms, depending on whether the FAB should show for the current offset.
     */
    private val fabOffsetListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, _ ->
        val mode = videoModel?.getDetail()?.isMangoVideo() ?: false
        if (mode || animating) return@OnOffsetChangedListener
        val fabMode = ScaleFabBehavior.shouldShowFAB(coordinatorLayout, appBarLayout, fabBounds)

        if (fabMode) {
            controller?.hideControls(200)
        } else {
            controller?.showControls(200)
        }

        if (fabMode != fabVisible) {
            updateAudioState(fabMode)
        }
        fabVisible = fabMode
    }

    /**
     * Every app bar offset also becomes the content offset, so the video container follows the
     * scroll.
     */
    private val offsetObserver = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
        scrollOffset = verticalOffset
        setContentOffset(verticalOffset)
        if (isInteractionMode()) {
            // The countdown resumes only when the bar is fully expanded (offset 0) and this
            // activity is on top; any other offset or activity pauses it.
            getPlayerApi()?.invokeService(if ((verticalOffset == 0 && BiliContext.getTopActivity() == activity)) {
                "DemandPlayerEventCountDownResume"
            } else {
                "DemandPlayerEventCountDownPause"
            })
        }
    }

    /**
     * Placed after the listener properties because Kotlin runs property initializers and init
     * blocks in source order; moved above them, it would register null listeners.
     */
    init {
        videoContainer?.addOnLayoutChangeListener(layoutChangeListener)
        appBarLayout?.addOnOffsetChangedListener(fabOffsetListener)
        appBarLayout?.addOnOffsetChangedListener(offsetObserver)
        val params = appBarLayout?.layoutParams as? CoordinatorLayout.LayoutParams
        val behavior = params?.behavior as? AppBarScrollObserverBehavior
        if (params != null && behavior != null) {
            val listener = object : AppBarScrollObserverBehavior.ScrollObserverListener {
                override fun onCanvasVaryingOpen() {
                    getPlayerApi()?.invokeService("DemandPlayerEventOpenCanvasVarying")
                }

                override fun onCanvasVaryingClose() {
                    getPlayerApi()?.invokeService("DemandPlayerEventCloseCanvasVarying")
                }
            }
            behavior.setScrollListener(listener)
        }
    }

    /**
     * True while expandRunnable's chain runs. Scroll state changes, drags and drag scrolls are
     * ignored until the chain clears it.
     */
    private var animating = false
    fun setListeners(controller: FabController?, heightListener: HeightListener?) {
        this.controller = controller
        this.heightListener = heightListener
    }

    /**
     * Ratio is height over width. The player's playback info is tried first, except for
     * interaction videos, then the model's stored size. A ratio above 1 selects Complex unless an
     * interaction mode, remote control or interaction video forces Normal.
     */
    fun updateAspectRatio(animation: Boolean) {
        if (this.videoModel == null) return
        var aspectRatio = 0.0f
        val player = getPlayerApi()
        val playbackInfo = player?.getPlaybackInfo()
        if (player != null && playbackInfo != null && !isInteractionVideo()) {
            aspectRatio = VideoScreenModeHelper.getAspectRatio(playbackInfo)
        }
        // Fallback swaps width and height when playerRotate is not 0; for 1080x1920 with rotate 0
        // the ratio is 1920/1080, about 1.78, so Complex is chosen.
        if ((aspectRatio.isNaN() || aspectRatio <= 0) && videoModel!!.playerWidth != -1 && videoModel!!.playerHeight != -1 && videoModel!!.playerRotate != -1) {
            val width = if (videoModel!!.playerRotate == 0) videoModel!!.playerWidth else videoModel!!.playerHeight
            val height = if (videoModel!!.playerRotate == 0) videoModel!!.playerHeight else videoModel!!.playerWidth
            aspectRatio = height.toFloat() / width
        }

        // A 0/0 fallback yields NaN, which is turned into 0 so the Normal branch is taken below.
        if (aspectRatio.isNaN()) {
            aspectRatio = 0.0f
        }
        setAspectRatio(aspectRatio.toDouble())
        val mode = if ((aspectRatio <= 1 || isInteractionMode() || (player != null && player.isRemoteControl()) || isInteractionVideo())) DragMode.Normal else DragMode.Complex
        // Animated transitions are used only when requested and isNotVerticalThumb holds;
        // otherwise the mode is applied at once, or not at all when that check fails.
        if (animation && isNotVerticalThumb()) {
            transitionDragMode(mode)
        } else {
            setDragModeAnimated(mode, isNotVerticalThumb())
        }

        // Tall videos get an interim locked aspect (adjust-content for interaction videos,
        // center-crop otherwise) only when isNotVerticalThumb holds; every other case unlocks it.
        if (player != null) {
            if (aspectRatio <= 1) {
                player.invokeService("BasePlayerEventUnLockPlayerAspectRationInterim")
            } else if (isNotVerticalThumb()) {
                if (isInteractionVideo()) {
                    player.invokeService("BasePlayerEventLockPlayerAspectRationInterim", AspectRatio.RATIO_ADJUST_CONTENT)
                } else {
                    player.invokeService("BasePlayerEventLockPlayerAspectRationInterim", AspectRatio.RATIO_CENTER_CROP)
                }
            } else {
                player.invokeService("BasePlayerEventUnLockPlayerAspectRationInterim")
            }
        }
    }

    /**
     * Drives the app bar to the offset where the video area equals 16:9, remembering the prior
     * offset unless it already sits there.
     */
    fun beginDragScroll() {
        if (dragMode != DragMode.Complex || animating || !isNotVerticalThumb()) return
        // For normalScrollRange 607 and complexScrollRange 1080 the target offset is -473.
        val diff = normalScrollRange - complexScrollRange
        if (scrollOffset == diff) return
        savedOffset = scrollOffset
        if (appBarLayout != null) {
            AppBarOffsetHelper.animateOffset(appBarLayout, diff)
        }
    }

    fun endDragScroll() {
        if (dragMode != DragMode.Complex || animating || savedOffset == Int.MIN_VALUE || !isNotVerticalThumb()) return
        if (appBarLayout != null) {
            AppBarOffsetHelper.animateOffset(appBarLayout, savedOffset)
        }
        savedOffset = Int.MIN_VALUE
    }

    // Lets the toolbar collapse only until the video area is down to the 16:9 height.
    private fun lockToolbarHeight() {
        // Precondition: the collapsing toolbar must be a LockableCollapsingToolbarLayout, or this
        // cast throws.
        val layout = collapsingToolbar as LockableCollapsingToolbarLayout
        layout.lockMinimumHeight(layout.measuredHeight - (videoContainerSpace?.measuredHeight ?: 0) + normalScrollRange)
        // The app bar caches its scroll ranges, so they are refreshed after the minimum height
        // changes.
        AppBarOffsetHelper.refreshScrollRanges(appBarLayout)
    }

    private fun unlockToolbarHeight() {
        (collapsingToolbar as LockableCollapsingToolbarLayout).unlockMinimumHeight()
        AppBarOffsetHelper.refreshScrollRanges(appBarLayout)
    }

    fun refreshScrollState() {
        applyScrollState(scrollState)
    }

    /**
     * Ignored during a transition, because the chain sets scrollState and flags itself when it
     * finishes.
     */
    private fun applyScrollState(value: ScrollState) {
        if (animating) return
        scrollState = value
        updateScrollFlags()
    }

    fun resetScrollToAppBar() {
        applyScrollState(ScrollState.AppBar)
    }

    /**
     * Scroll flag 3 combines the library's SCROLL and EXIT_UNTIL_COLLAPSED flags, and 0 stops the
     * toolbar from scrolling. In Complex mode, Content keeps scrolling but only down to the 16:9
     * height.
     */
    private fun updateScrollFlags() {
        if (dragMode == DragMode.Complex) {
            if (scrollState == ScrollState.Content) {
                lockToolbarHeight()
            } else {
                unlockToolbarHeight()
                // Re-attaches the FAB listener that collapseThenRun removes when switching to
                // Content.
                appBarLayout?.addOnOffsetChangedListener(fabOffsetListener)
            }
            setToolbarScrollFlags(3)
        } else {
            if (scrollState == ScrollState.Content) {
                setToolbarScrollFlags(0)
            } else {
                setToolbarScrollFlags(3)
                appBarLayout?.addOnOffsetChangedListener(fabOffsetListener)
            }
            unlockToolbarHeight()
        }
        appBarLayout?.requestLayout()
    }

    /**
     * Moves the container to contentOffset. In Complex mode it also shifts the viewport top the
     * other way, so with an offset of -200 the container moves up by 200 and the viewport top
     * becomes 200.
     */
    private fun updateViewport() {
        viewportRect.set(0, 0, containerRect.width(), containerRect.height())
        if (isNotVerticalThumb()) {
            if (videoContainer != null && videoContainer.y != contentOffset.toFloat()) {
                videoContainer.y = contentOffset.toFloat()
            }
            if (dragMode == DragMode.Complex) {
                viewportRect.top = -contentOffset
            }
        }
        requestViewportUpdate()
    }

    fun setContentOffset(i: Int) {
        when {
            // During a transition, getPlayerState 5 pins the viewport to the unshifted container
            // instead of following the offset.
            animating && getPlayerState() == 5 -> resetViewport()
            i != contentOffset -> {
                contentOffset = i
                updateViewport()
            }
        }
    }

    /**
     * Puts the container back at y 0 and sends the full, unshifted container rectangle.
     */
    fun resetViewport() {
        viewportRect.set(0, 0, containerRect.width(), containerRect.height())
        if (videoContainer != null && videoContainer.y != 0.0f) {
            videoContainer.y = 0.0f
        }
        requestViewportUpdate()
    }

    private fun requestViewportUpdate() {
        val req = viewportRequest
        if (req != null) {
            if (!req.isEnabled()) {
                viewportRequest = getPlayerApi()?.getService("PlayerInvokerEventRequestUpdateViewport")
            }
        } else {
            viewportRequest = getPlayerApi()?.getService("PlayerInvokerEventRequestUpdateViewport")
        }
        viewportRequest?.invoke<Any>(this, "PlayerInvokerEventRequestUpdateViewport", viewportRect)
    }

    /**
     * Only in a layout where isFullscreenLayout holds and all four views exist are the container,
     * play cover and space resized to targetHeight. Each requestLayout is issued only when a
     * height actually changes.
     */
    fun syncHeights(refreshSize: Boolean) {
        if (videoContainer != null && playCover != null && appBarLayout != null && videoContainerSpace != null && isFullscreenLayout()) {
            if (refreshSize) {
                targetHeight = computeVideoHeight()
            }
            if (videoContainer.layoutParams.height != targetHeight) {
                videoContainer.layoutParams.height = targetHeight
                videoContainer.requestLayout()
            }
            if (playCover.layoutParams.height != targetHeight || videoContainerSpace.layoutParams.height != targetHeight) {
                playCover.layoutParams.height = targetHeight
                val space = videoContainerSpace
                space.layoutParams.height = targetHeight
                appBarLayout.requestLayout()
                playCover.requestLayout()
                space.requestLayout()
            }
            if (videoModel != null && videoModel!!.isDetailFetched() && activity != null) {
                BarUtils.applyNotchMode(activity.window)
            }
        }
        // The placeholder copies the space height whether or not the resize above ran, and
        // heightListener hears only real changes.
        if (videoContainerSpace != null && placeholderView != null) {
            val height = videoContainerSpace.layoutParams.height
            if (placeholderView.layoutParams.height != height) {
                placeholderView.layoutParams.height = height
                placeholderView.requestLayout()
                heightListener?.setHeight(height)
            }
        }
    }

    /**
     * Normal mode always gives 9/16 of the screen width. Complex mode uses the locked ratio,
     * falling back to the last ratio read from the player. The result also sets the cover's height
     * ratio and returns 0 without an activity.
     */
    private fun computeVideoHeight(): Int {
        val act = activity ?: return 0
        val screenSize = StatusBarHelper.getRealScreenSize(act.applicationContext)
        // In multi-window mode the window's display width replaces the real screen width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && act.isInMultiWindowMode) {
            screenSize.x = DisplayInfo.getDisplayWidth(act)
        }
        val targetRatio = if ((dragMode == DragMode.Normal)) {
            0.5625
        } else {
            val ratio = if ((lockedAspectRatio > 0) && !lockedAspectRatio.isNaN()) {
                lockedAspectRatio
            } else {
                val player = getPlayerApi()
                val playbackInfo = player?.getPlaybackInfo()
                if (player != null && playbackInfo != null && playbackInfo.videoWidth != 0 && !isInteractionVideo()) {
                    lastAspectRatio = VideoScreenModeHelper.getAspectRatio(playbackInfo).toDouble()
                }
                lastAspectRatio
            }
            // Leaves at least 240dp of the screen height below the player.
            val maxPlayerHeight = screenSize.y - DensityUtils4.scaleByDensity(BiliContext.getApplication(), 240.0f)
            val realRatio = if (ratio.isNaN()) 0.0 else ratio
            // Ratio is held between 0.5625 and the height that leaves 240dp below; for a 1080x2340
            // screen at density 3, a ratio of 2.0 is capped near 1.5 and gives 1620 px.
            val clampedRatio = Math.min(Math.max(realRatio, 0.5625), (maxPlayerHeight / screenSize.x).toDouble())
            normalScrollRange = (screenSize.x * 0.5625f).toInt()
            complexScrollRange = (screenSize.x * clampedRatio).toInt()
            clampedRatio
        }
        val coverView = coverView
        if (coverView != null) {
            coverView.setHeightRatio(targetRatio)
        }
        return (screenSize.x * targetRatio).toInt()
    }

    /**
     * Switches to Content first, unless already Content in Complex mode. If the app bar is still
     * moving, controls hide at once and the runnable is just posted; otherwise expandThen handles
     * it.
     */
    fun collapseThenRun(runnable: Runnable?) {
        appBarLayout?.removeOnOffsetChangedListener(fabOffsetListener)
        if (dragMode == DragMode.Normal || scrollState != ScrollState.Content) {
            applyScrollState(ScrollState.Content)
        }
        if (animating || AppBarOffsetHelper.isOffsetRunning(appBarLayout)) {
            controller?.hideControls(0)
            if (runnable != null) {
                appBarLayout?.post(runnable)
            }
        } else {
            expandThen(runnable)
        }
    }

    /**
     * Without an AppBarLayout.Behavior nothing happens and the runnable never runs.
     */
    fun expandThen(runnable: Runnable?) {
        val bar = appBarLayout
        val behavior = (bar?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AppBarLayout.Behavior
        if (behavior != null) {
            // When the bar is not fully expanded, it animates open and hides the controls over the
            // same computed duration. The runnable runs after the offset animation, or after a
            // delay that waits until the offset is idle.
            if (Math.abs(behavior.topAndBottomOffset) > 0) {
                appBarLayout?.setExpanded(true, true)
                val duration = computeScrollDuration(true)
                controller?.hideControls(duration)
                if (runnable != null && !AppBarOffsetHelper.runAfterOffsetAnimation(appBarLayout, runnable)) {
                    appBarLayout?.postDelayed(AppBarOffsetHelper.wrapUntilOffsetIdle(appBarLayout, runnable), duration.toLong())
                }
            } else {
                controller?.hideControls(0)
                if (runnable != null) {
                    appBarLayout?.post(runnable)
                }
            }
        }
    }

    fun setInteracting(value: Boolean) {
        interactionActive = value
    }

    /**
     * Already fully collapsed: only posts the runnable. Otherwise the runnable is hooked to the
     * offset animation when possible, else the 16:9 drag scroll starts and the runnable is
     * delayed.
     */
    private fun collapseAndRun(runnable: Runnable?) {
        val behavior = (appBarLayout?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AppBarLayout.Behavior
        if (behavior != null) {
            val tor = behavior.topAndBottomOffset
            val range = appBarLayout!!.totalScrollRange
            if (Math.abs(tor) >= Math.abs(range)) {
                if (runnable != null) {
                    appBarLayout?.post(runnable)
                }
            } else if (runnable != null && !AppBarOffsetHelper.runAfterOffsetAnimation(appBarLayout, runnable)) {
                val duration = computeScrollDuration(false)
                beginDragScroll()
                appBarLayout?.postDelayed(AppBarOffsetHelper.wrapUntilOffsetIdle(appBarLayout, runnable), duration.toLong())
            } else {
                // Reached when there is no runnable, or when it was queued after the running
                // offset animation.
                appBarLayout?.setExpanded(false, true)
            }
        }
    }

    /**
     * Duration grows with the distance still to scroll, measured as a fraction of the app bar
     * height; without a behavior it is 0.
     */
    private fun computeScrollDuration(toTop: Boolean): Int {
        val params = appBarLayout?.layoutParams as? CoordinatorLayout.LayoutParams
        val behavior = params?.behavior as? AppBarLayout.Behavior
        if (behavior != null) {
            // The offset used while a sibling scrolls is only reachable through reflection.
            if (offsetMethod == null) {
                try {
                    val method = behavior.javaClass.getDeclaredMethod("getTopBottomOffsetForScrollingSibling")
                    method.setAccessible(true)
                    offsetMethod = method
                } catch (e: NoSuchMethodException) {
                    ErrorLogger2.logError(e)
                }
            }
            val range = appBarLayout!!.totalScrollRange
            val offset: Int = try {
                // When the reflective lookup failed, casting the null result throws and the plain
                // topAndBottomOffset is used instead.
                offsetMethod?.invoke(behavior) as Int
            } catch (e: Exception) {
                ErrorLogger2.logError(e)
                behavior.topAndBottomOffset
            }
            val len = Math.abs(if (toTop) offset else range - offset)
            val fraction = len.toFloat() / appBarLayout!!.height.toFloat()
            // A distance of 300 px on a 600 px bar gives 150 * 1.5 + 100 = 325 ms.
            return (150 * (fraction + 1)).toInt() + 100
        }
        return 0
    }

    /**
     * Does nothing unless the toolbar's layout params are AppBarLayout.LayoutParams; callers
     * follow with a layout request for the change to apply.
     */
    private fun setToolbarScrollFlags(flags: Int) {
        (collapsingToolbar?.layoutParams as? AppBarLayout.LayoutParams)?.scrollFlags = flags
    }

    private fun setAspectRatio(aR: Double) {
        if (!aR.isNaN()) {
            lockedAspectRatio = aR
        }
    }

    /**
     * The player is told only when the cover is absent or not visible, but the controller's ad
     * visibility is always updated.
     */
    private fun updateAudioState(show: Boolean) {
        val player = getPlayerApi()
        if (player != null && (coverView == null || coverView.visibility != View.VISIBLE)) {
            val player = getPlayerApi()
            player?.invokeService("DemandPlayerEventAudioPlayVisibilityState", show)
        }
        controller?.setAdVisible(show)
    }

    fun removeListeners() {
        videoContainer?.removeOnLayoutChangeListener(layoutChangeListener)
        appBarLayout?.removeOnOffsetChangedListener(fabOffsetListener)
        appBarLayout?.removeOnOffsetChangedListener(offsetObserver)
    }

    /**
     * True only when isNotVerticalThumb holds and either the requested orientation is 1, 9 or 3 or
     * the coordinator is taller than it is wide.
     */
    private fun isFullscreenLayout(): Boolean {
        if (isNotVerticalThumb()) {
            if (activity != null && activity.requestedOrientation == 1) return true
            if (activity != null && activity.requestedOrientation == 9) return true
            if (activity != null && activity.requestedOrientation == 3) return true
            if (coordinatorLayout != null && coordinatorLayout.height > coordinatorLayout.width) return true
        }
        return false
    }

    /**
     * Returns true when no player is available, and otherwise only in the VERTICAL_THUMB screen
     * mode.
     */
    private fun isNotVerticalThumb(): Boolean {
        val player = getPlayerApi()
        return if (player == null) true else player.getScreenMode() == PlayerScreenMode.VERTICAL_THUMB
    }

    /**
     * Reads getCurrentPosition, or 0 without a player; callers compare the value with 0, 3 and 5.
     */
    private fun getPlayerState(): Int {
        val player = getPlayerApi()
        return if (player == null) 0 else player.getCurrentPosition()
    }

    private fun getPlayerApi(): PlayerService2? {
        return if (activity is VideoDetailsActivity) activity.getPlayer() else null
    }

    private fun isInteractionMode(): Boolean {
        // && binds tighter, so this means state 5, or state 0 while setInteracting(true) is in
        // effect.
        return getPlayerState() == 5 || getPlayerState() == 0 && interactionActive
    }

    private fun isInteractionVideo(): Boolean {
        val videoDetail = videoModel?.getDetail()
        return videoDetail?.isInteraction() ?: false
    }

    private var pendingMode = DragMode.Normal

    /**
     * Records the request even during a transition so the chain can apply it. When the mode is the
     * same only the heights refresh, and a false flag leaves the mode unchanged.
     */
    private fun setDragModeAnimated(mode: DragMode, animation: Boolean) {
        pendingMode = mode
        if (animating) return
        if (dragMode == mode) {
            syncHeights(true)
            return
        }
        if (animation) {
            dragMode = mode
        } else {
            return
        }
        syncHeights(true)
        resetViewport()
        refreshScrollState()
        appBarLayout?.setExpanded(true, false)
    }

    /**
     * Keeps the current target height, marks the transition running and defers the work to the
     * next frame through expandRunnable.
     */
    private fun transitionDragMode(mode: DragMode) {
        pendingMode = mode
        if (animating) return
        if (dragMode == mode) {
            syncHeights(true)
            return
        }
        syncHeights(false)
        animating = true
        appBarLayout?.post(expandRunnable)
    }

    /**
     * To Complex: switch and resize, lock the minimum height and collapse instantly, then animate
     * open on the next frame. To Normal: animate closed first, then switch, resize and expand
     * instantly. Each path ends by clearing animating and restarting if pendingMode changed
     * meanwhile.
     */
    private val expandRunnable: Runnable = object : Runnable {
        override fun run() {
            if (appBarLayout == null) return
            controller?.hideControls(0)
            if (pendingMode == DragMode.Complex) {
                dragMode = DragMode.Complex
                syncHeights(true)
                setToolbarScrollFlags(3)
                lockToolbarHeight()
                appBarLayout.setExpanded(false, false)
                // Posted so the instant collapse is laid out before expandThen measures the offset
                // to animate from.
                appBarLayout.post(object : Runnable {
                    override fun run() {
                        expandThen(object : Runnable {
                            override fun run() {
                                val state = getPlayerState() == 3
                                // Both chains pick the scroll state from getPlayerState being 3,
                                // so the flags match the player when they finish.
                                scrollState = if (state) ScrollState.Content else ScrollState.AppBar
                                updateScrollFlags()
                                resetViewport()
                                animating = false
                                if (pendingMode != DragMode.Complex) {
                                    transitionDragMode(pendingMode)
                                }
                            }
                        })
                    }
                })
            } else {
                setToolbarScrollFlags(3)
                lockToolbarHeight()
                collapseAndRun(object : Runnable {
                    override fun run() {
                        dragMode = DragMode.Normal
                        syncHeights(true)
                        resetViewport()
                        appBarLayout?.setExpanded(true, false)
                        appBarLayout?.post(object : Runnable {
                            override fun run() {
                                val state = getPlayerState() == 3
                                scrollState = if (state) ScrollState.Content else ScrollState.AppBar
                                updateScrollFlags()
                                animating = false
                                if (pendingMode != DragMode.Normal) {
                                    transitionDragMode(pendingMode)
                                }
                            }
                        })
                    }
                })
            }
        }
    }
}
