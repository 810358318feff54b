/*
 * Connects a live player's touch gesture view to brightness and volume indicators and to a
 * ResizableLayout root that can be scaled, moved and rotated. onCreate finds the gesture view,
 * indicator bars and controllers. onViewCreated and onPrepared fetch the resizable root and decide
 * whether it accepts transforms, and start subscribes to controller-visibility, screen-mode and
 * lock events. Scroll callbacks drive the brightness or volume controller, post value events and
 * report usage once per gesture, while queued Runnables hide the indicators or copy and clear
 * padding. controllerLocked, currentScreenMode and scale carry state between these callbacks.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout

import app.player.AudioVolumeHelper
import app.player.DensityUtils3
import app.player.EventDispatcher
import app.player.FragmentLifecycle
import app.player.QualityTable
import player.R
import app.player.ToastHelper

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerLifecycleCallbacks
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.blps.xplayer.adapters.gesture.BrightnessController
import com.bilibili.norraria.blps.xplayer.adapters.gesture.VolumeController
import tv.danmaku.biliplayer.view.GestureView
import com.bilibili.norraria.playercore.videoview.IVideoView

import kotlin.math.ceil

import tv.danmaku.bili.resizablelayout.ResizableLayout
import tv.danmaku.ijk.media.player.IMediaPlayer

class LiveGestureWorker : BasePlayerWorker(),
    GestureView.GestureListener,
    IVideoView.EventListener,
    IVideoView.ProxyMarker,
    IMediaPlayer.OnPreparedListener {
    private var gestureView: GestureView? = null
    private var containerView: ViewGroup? = null
    private var screenView: ViewGroup? = null
    private var brightnessBar: ViewGroup? = null
    private var volumeBar: ViewGroup? = null
    private var volumeGesture: VolumeController? = null
    private var brightnessGesture: BrightnessController? = null
    /**
     * Set by the first scroll step of a brightness gesture and cleared in onScrollStop, so the
     * usage report fires once per gesture.
     */
    private var brightnessReported: Boolean = false
    /**
     * Same once-per-gesture role as brightnessReported, for volume gestures.
     */
    private var volumeReported: Boolean = false
    /**
     * Nulled in onPrepared when no controller exists, resizing is blocked or the worker is
     * inactive, which turns every later resizableLayout?. call into a no-op until a root is
     * assigned again.
     */
    private var resizableLayout: ResizableLayout? = null
    private var resetView: View? = null
    /**
     * Mirrors the last BasePlayerEventLockPlayerControllerChanged value; while true, onTouch and
     * onPrepared keep the layout non-interactive.
     */
    private var controllerLocked: Boolean = false
    /**
     * Keeps the last mode received, so an event with no arguments reuses the previous mode.
     */
    private var currentScreenMode: PlayerScreenMode? = null
    /**
     * Armed in onCreate and cleared only after the zero-volume toast is shown, so each onPrepared
     * checks again until the toast appears.
     */
    private var pendingVolumeWarning: Boolean = false
    /**
     * Scale applied to both indicator bars: 0.8 in portrait, 1 in landscape.
     */
    private var scale: Float = 1f

    /**
     * Hides whichever indicator is still visible; scheduleGestureHide queues it, and a controller
     * that was never created is skipped.
     */
    private val hideGesturesTask: Runnable = object : Runnable {
        override fun run() {
            if (brightnessGesture != null) {
                brightnessGesture?.run {
                    if (isShown()) {
                        hide()
                    }
                }
            }

            if (volumeGesture != null) {
                volumeGesture?.run {
                    if (isShown()) {
                        hide()
                    }
                }
            }
        }
    }

    /**
     * Copies the root container's four paddings onto the bottom container; runs only when both
     * views are known.
     */
    private val restorePaddingTask: Runnable = object : Runnable {
        override fun run() {
            val root = screenView
            val container = containerView
            if (root != null && container != null) {
                root.run {
                    val left = paddingLeft
                    val top = paddingTop
                    val right = paddingRight
                    val bottom = paddingBottom
                    container.setPadding(left, top, right, bottom)
                }
            }
        }
    }

    /**
     * Zeroes the bottom container's padding.
     */
    private val clearPaddingTask: Runnable = object : Runnable {
        override fun run() {
            containerView?.run {
                setPadding(0, 0, 0, 0)
            }
        }
    }

    override fun start() {
        // Clears anything queued on playerCore under this worker for each interface it is
        // registered as, before the event subscription is made.
        playerCore?.removeCallbacksAndMessages(this as PlayerLifecycleCallbacks)
        playerCore?.removeCallbacksAndMessages(this as IMediaPlayer.OnPreparedListener)
        playerCore?.removeCallbacksAndMessages(this as IVideoView.EventListener)
        playerCore?.removeCallbacksAndMessages(this as FragmentLifecycle)
        playerCore?.removeCallbacksAndMessages(this as IVideoView.ProxyMarker)

        // Only the four event names passed after the listener are routed here; any other name
        // falls through to the empty else branch.
        subscribeEvents(object : EventDispatcher.EventListener {
            override fun onEvent(event: String?, vararg args: Any?) {
                when (event) {
                    "LivePlayerEventOnMediaControllerShow" -> {
                        // The reset button is shown or hidden only when the layout has been
                        // transformed; otherwise its state is left as is.
                        if (resizableLayout?.isTransformed == true) {
                            updateResetView(true)
                        }
                        // Controller shown leads to updatePadding(false), which copies the root
                        // padding onto the bottom container; controller hidden leads to
                        // updatePadding(true), which clears it.
                        updatePadding(false)
                        return
                    }

                    "LivePlayerEventOnMediaControllerHide" -> {
                        if (resizableLayout?.isTransformed == true) {
                            updateResetView(false)
                        }
                        updatePadding(true)
                        return
                    }

                    "LivePlayerEventOnPlayerScreenModeChanged" -> {
                        if (args?.isNotEmpty() == true) {
                            // The first argument must be a PlayerScreenMode; the unchecked cast
                            // throws on any other type.
                            currentScreenMode = args[0] as PlayerScreenMode
                        }
                        if (screenView == null) {
                            // screenView may still be null if onCreate returned early, so it is
                            // filled in lazily here.
                            screenView = xPlayerView?.rootContainer
                        }
                        when (currentScreenMode) {
                            // In the vertical thumbnail mode the transform is animated back to
                            // identity, the flip is reapplied once the animation ends, the reset
                            // button is hidden, and the early return skips restoreState.
                            PlayerScreenMode.VERTICAL_THUMB -> {
                                resizableLayout?.run {
                                    animateReset(object : AnimatorListenerAdapter() {
                                        override fun onAnimationEnd(animation: Animator?) {
                                            super.onAnimationEnd(animation)
                                            flipVideoIfNeeded()
                                        }
                                    })
                                }
                                resetView?.run { visibility = View.GONE }
                                return
                            }

                            else -> {}
                        }
                        // 恢复状态数据
                        resizableLayout?.restoreState()
                        // Every other mode restores the saved transform and then re-checks the
                        // mirror flag against the render view.
                        flipVideoIfNeeded()
                    }
                    "BasePlayerEventLockPlayerControllerChanged" -> {
                        if (args?.isNotEmpty() == true) {
                            // The first argument must be a Boolean; the layout accepts transforms
                            // only while the controller is unlocked.
                            controllerLocked = args[0] as Boolean
                            setLayoutInteractive(!controllerLocked)
                        }
                    }
                    else -> {}
                }
            }

        }, "LivePlayerEventOnMediaControllerShow", "LivePlayerEventOnMediaControllerHide",
            "LivePlayerEventOnPlayerScreenModeChanged", "BasePlayerEventLockPlayerControllerChanged"
        )
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The root returned here must be a ResizableLayout, or the cast below throws; an existing
        // reference is kept.
        val container = playerView?.inflateRootView(null)
        if (resizableLayout == null && container != null) {
            resizableLayout = container as ResizableLayout
        }
        // Transforms stay off until onPrepared, a lock event or a touch enables them.
        setLayoutInteractive(false)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        xPlayerView?.run {
            // Without a gesture view the whole setup is skipped, so the bars, controllers and
            // listener all stay null.
            val view = xPlayerView?.gestureView ?: return
            this@LiveGestureWorker.gestureView = view
            containerView = xPlayerView?.bottomContainer
            screenView = xPlayerView?.rootContainer
            brightnessBar = xPlayerView?.findView(R.id.brightness_bar) as ViewGroup?
            volumeBar = xPlayerView?.findView(R.id.volume_bar) as ViewGroup?
            activity?.run {
                // Both controllers are created only when an activity is present; otherwise scroll
                // gestures change nothing.
                brightnessGesture = BrightnessController(this, brightnessBar)
                volumeGesture = VolumeController(this, 3, volumeBar)
            }
            if (isPortraitScreen()) {
                // Portrait shows the indicator bars at 80% size, landscape at full size.
                updateScale(0.8f)
            } else {
                updateScale(1f)
            }
            gestureView?.setTouchGestureListener(this@LiveGestureWorker)
            gestureView?.setHorizontalGestureEnabled(false)
            // Arms the one-time zero-volume toast checked in onPrepared.
            pendingVolumeWarning = true
        }
    }

    override fun onConfigurationChanged(configuration: Configuration?) {
        when {
            // Only portrait and landscape change the scale; any other orientation value keeps the
            // current one.
            configuration?.orientation == Configuration.ORIENTATION_PORTRAIT -> {
                updateScale(0.8f)
            }

            configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                updateScale(1f)
            }
        }

        // Any visible indicator is hidden on every configuration change, whatever the orientation.
        brightnessGesture?.run {
            hide()
        }
        volumeGesture?.run {
            hide()
        }

        super.onConfigurationChanged(configuration)
    }


    override fun onPrepared(player: IMediaPlayer?) {
        // Re-apply the current window attributes
        activity?.run {
            // Writing the same attributes object back reapplies the current window attributes.
            val params = window.attributes
            window.attributes = params
        }
        val container = playerView?.inflateRootView(null)
        // Everything below runs only when the inflated root is a ResizableLayout.
        if (container != null && container is ResizableLayout) {
            val controller = liveController
            if (resizableLayout == null) {
                resizableLayout = container
            }
            if (controller != null) {
                controller.view
                // With a controller present, the layout's hit-rect handling is turned off.
                resizableLayout?.setHitRectAvailable(false)
            }
            // Interactivity first follows the lock flag, then the check below can force it off.
            setLayoutInteractive(!controllerLocked)
            if (controller == null || controller.isResizeBlocked ||
                        !isActive()) {
                // Disabled before the reference is dropped, so the layout is left non-interactive.
                setLayoutInteractive(false)
                resizableLayout = null
            }

            if (isGestureAvailable()) {
                // The saved transform is restored only in landscape or vertical fullscreen.
                resizableLayout?.restoreState()
            }
            flipVideoIfNeeded()

            gestureView?.setHorizontalGestureEnabled(false)
            // Shows the zero-volume toast if it is still pending and the volume ratio is 0 or
            // less.
            checkVolumeWarning(context)
        }

    }

    override fun onScrollStart(gestureType: Int) {
        // Cancels any pending hide and queues one with no delay, before the controller for the new
        // gesture is reset.
        scheduleGestureHide(0)

        when (gestureType) {
            // Type 5 drives the brightness controller and type 6 the volume controller; other
            // types are ignored.
            5 -> {
                brightnessGesture?.reset()
            }

            6 -> {
                volumeGesture?.reset()
            }
        }
    }

    override fun onScroll(gestureType: Int, xPos: Float, yPos: Int, fullScreen: Boolean) {
        when (gestureType) {
            5 -> {
                brightnessGesture?.run {
                    // The position is passed negated.
                    updatePosition(-xPos)
                    activity?.run {
                        postEvent(
                            "BasePlayerEventBrightnessValueChanged",
                            ceil(getBrightness(this).toDouble() * 100)
                        )
                    }
                }
                // Reported once per gesture; onScrollStop clears the flag.
                if (!brightnessReported) {
                    brightnessReported = true
                    postEvent(
                        "BasePlayerEventNewUiInfoReport",
                        "vplayer_gesture_control_brightness_times",
                        null,
                        "times",
                    )
                }
            }

            6 -> {
                volumeGesture?.run {
                    updatePosition(-xPos)
                    activity?.run {
                        // Same rounding as brightness: a volume ratio of 0.5 gives 50.0.
                        postEvent(
                            "BasePlayerEventVolumeValueChanged",
                            ceil(AudioVolumeHelper.getVolumeRatio(this, 3).toDouble() * 100)
                        )
                    }
                }
                if (!volumeReported) {
                    volumeReported = true
                    postEvent(
                        "BasePlayerEventNewUiInfoReport",
                        "vplayer_gesture_control_volume_times",
                        null,
                        "times",
                    )
                }
            }
        }
    }

    override fun onScrollStop(gestureType: Int, xPos: Float, fullScreen: Boolean) {
        // Indicators stay visible 500 ms after the finger lifts; a new gesture within that time
        // cancels the hide in onScrollStart.
        scheduleGestureHide(500)
        brightnessReported = false
        volumeReported = false
    }

    override fun onSingleTapConfirmed(): Boolean {
        sendEvent(541)
        if (isPlaying()) {
            play()
        } else {
            pause()
        }
        return true
    }

    override fun onDoubleTap(): Boolean {
        // When gestures are disabled by the params bundle, the double tap is reported as not
        // handled.
        if (!isGestureEnabled()) {
            return false
        }
        val isVertical: Boolean? =
            paramsBundle?.getParam("bundle_key_player_params_live_is_vertical_full", false)
        // Play is toggled unless the vertical-fullscreen param is true; the tap counts as handled
        // either way.
        if (isVertical != true) {
            postEvent("LivePlayerEventTogglePlay")
        }
        return true
    }

    override fun onTwoFingerDoubleTap() {
    }

    override fun onTouch(event: MotionEvent?) {
        // Gesture enablement is re-read from the params bundle on every touch event.
        gestureView?.setGestureEnabled(isGestureEnabled())
        val action = event?.actionMasked
        // The three-finger report fires only when an up or cancel event still counts three
        // pointers.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (event?.pointerCount == 3) {
                postEvent(
                    "BasePlayerEventNewUiInfoReport",
                    "vplayer_three_finger_rotate_screen_times",
                    null,
                    "times",
                )
            }
        } else {
            val isLandscape = !isPortraitScreen()
            val enableGesture: Boolean? =
                paramsBundle?.getParam(
                    "bundle_key_player_params_controller_enable_gesture",
                    true
                )
            // A missing param counts as enabled; only an explicit false disables gestures.
            val enabled: Boolean = enableGesture != false
            // The layout stays interactive only while all four conditions hold.
            setLayoutInteractive(isLandscape && enabled && isGestureAvailable() && !controllerLocked)
        }
    }

    override fun onLongPress(event: MotionEvent?) {
        // Long presses are forwarded only in landscape and only when the live controller allows
        // them.
        if (!isPortraitScreen() && liveController?.isLongPressEnabled() == true) {
            postEvent("BasePlayerEventLongClick", event)
        }
    }

    override fun onCommand(extra: Int, bundle: Bundle?): Boolean {
        return false
    }

    override fun stop() {}

    override fun onPlayerEvent(event: Int, vararg args: Any) {
    }

    private fun updateScale(value: Float) {
        scale = value
        applyScale()
    }

    /**
     * Defaults to true both when the bundle is missing and when the param is unset.
     */
    private fun isGestureEnabled(): Boolean {
        val paramsBundle = paramsBundle
        if (paramsBundle != null) {
            return paramsBundle.getParam(
                "bundle_key_player_params_controller_enable_gesture",
                true
            ) ?: true
        }
        return true
    }

    private fun applyScale() {
        brightnessBar?.run {
            this.scaleX = scale
            this.scaleY = scale
        }
        volumeBar?.run {
            this.scaleX = scale
            this.scaleY = scale
        }
    }

    private fun scheduleGestureHide(delayMills: Int) {
        // Removing before posting keeps at most one hide queued.
        this.removeCallbacks(hideGesturesTask)
        this.postDelayed(hideGesturesTask, delayMills.toLong())
    }

    private fun updatePadding(isVisible: Boolean) {
        // Nothing is queued unless both views are known and the root is currently shown.
        if (screenView != null && containerView != null && screenView?.isShown == true) {
            if (!isVisible) {
                // Both tasks are queued with zero delay rather than run inline.
                this.postDelayed(restorePaddingTask, 0)
            } else {
                this.postDelayed(clearPaddingTask, 0)
            }
        }
    }

    private fun setLayoutInteractive(available: Boolean) {
        // Scaling, moving and rotating are always switched on or off together.
        resizableLayout?.setScalable(available)
        resizableLayout?.setMovable(available)
        resizableLayout?.setRotatable(available)
    }

    private fun isGestureAvailable(): Boolean {
        // True in landscape, or in portrait only when vertical fullscreen is active.
        return !isPortraitScreen() || isVerticalFullscreen()
    }

    /**
     * Shows or hides the button that undoes a resize transform, creating it on first use.
     */
    private fun updateResetView(visible: Boolean) {
        if (resizableLayout != null && activity != null) {
            if (resetView == null) {
                // Looks for an already inflated button first, then inflates the stub only if it is
                // still attached to a parent.
                resetView = resizableLayout?.findViewById(R.id.stub_id_reset_resize)
                if (resetView == null) {
                    val stub = resizableLayout?.findViewById<ViewStub>(R.id.reset_resize)
                    if (stub != null && stub.parent is ViewGroup) {
                        resetView = stub.inflate()
                    }
                }
                // If neither lookup yields a view, nothing is shown and the next call tries again.
                if (resetView == null) return
                resetView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        resizableLayout?.run {
                            // Clicking resets the transform, drops the saved state so it is not
                            // restored later, hides the button and reports the click.
                            reset()
                        }
                        resizableLayout?.run {
                            clearSavedState()
                        }
                        updateResetView(false)
                        postEvent(
                            "BasePlayerEventNewUiInfoReport",
                            "vplayer_three_finger_rotate_screen_undo_click",
                        )
                    }

                })
            }
            val bottomOffset = getBottomOffset()
            val baseOffset = getNavBarHeight(activity)
            // The button must sit in a FrameLayout; any other layout params type makes this cast
            // throw.
            val layoutParams = resetView?.layoutParams as FrameLayout.LayoutParams
            // The margin is getBottomOffset, which is 0 dp, converted to pixels, plus the
            // navigation bar offset; with an offset of 126 px the margin is 126 px plus the
            // converted 0 dp.
            layoutParams.bottomMargin =
                (DensityUtils3.dpToPx(
                    resizableLayout?.context,
                    bottomOffset.toFloat()
                ) + baseOffset).toInt()
            resetView?.layoutParams = layoutParams
            resetView?.visibility =
                if (visible && resizableLayout?.isTransformed == true) View.VISIBLE else View.GONE
        }
    }

    private fun getBottomOffset(): Int {
        return 0
    }

    /**
     * Returns -1 with no activity, 0 when the decor view's visible bottom equals the display
     * height, and otherwise their difference, for example bottom 2340 against height 2214 gives
     * 126.
     */
    private fun getNavBarHeight(activity: Activity?): Int {
        activity ?: return -1
        val rect = Rect()
        activity.window.decorView.getGlobalVisibleRect(rect)
        val metrics = activity.resources.displayMetrics
        return if (metrics.heightPixels == rect.bottom) {
            0
        } else {
            (rect.bottom - metrics.heightPixels)
        }
    }

    /**
     * Applies the mirror-video setting to the live controller's view by checking the sign of its
     * horizontal scale.
     */
    private fun flipVideoIfNeeded() {
        val controller = liveController
        controller?.view?.run {
            val bundle = paramsBundle
            val scaleX = scaleX
            val value = bundle?.getParam(
                "pref_key_player_enable_flip_video", false
            ) ?: false
            // Mirror the render view when the flip setting and the current scale disagree
            if ((value && scaleX > 0) || (!value && scaleX < 0)) {
                setScaleX(scaleX * -1.00001f)
                setScaleY(scaleY * 1.00001f)
            }
        }
    }

    private fun checkVolumeWarning(context: Context?) {
        val ctx = context ?: return
        if (pendingVolumeWarning) {
            // Checked only while the warning is pending; a ratio above 0 leaves it armed for the
            // next onPrepared.
            if (AudioVolumeHelper.getVolumeRatio(ctx, 3) <= 0) {
                ToastHelper.showShort(ctx, R.string.player_none_volume)
                pendingVolumeWarning = false
            }
        }
    }
}
