/*
 * Keeps a live player's activity orientation, window flags, container size and media controller in
 * step with the device's position, configuration changes and player events. start() registers this
 * worker with the player core and the event bus and builds a sensor listener that requests
 * portrait, reverse portrait, landscape or reverse landscape from the tilt angle.
 * onConfigurationChanged() then routes to one of three layout methods, each of which resizes the
 * container, resizes the video surface, may post a resume event, sets the screen mode and calls
 * play(). setScreenMode() picks a media controller and wires this worker's callback objects into
 * it. Several flags shared by these paths decide whether sensor rotation is allowed at any moment:
 * orientationLocked, isPrepared, isTabletDevice and the LockCounter state.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams
import com.bilibili.norraria.blps.xplayer.view.PlayerControls
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import app.player.AspectRatioUtils
import app.player.ErrorReporter2
import app.player.EventDispatcher
import app.player.LiveHalfScreenMediaController
import player.LiveRoomHorizontalMediaController
import app.player.LiveRoomVerticalMediaController
import app.player.MediaController
import app.player.DeviceCompat2
import app.player.MetalDeviceUtils
import app.player.Printer
import app.player.QualityTable
import app.player.AutoRotateObserver
import app.player.ScreenUtils2
import app.player.StatusBarUtils
import app.player.SystemProperties
import app.player.BarUtils
import tv.danmaku.ijk.media.player.IMediaPlayer

class PlayerOrientationWorker : BasePlayerWorker(), IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {
    /**
     * Sensor listener created in start(); enabled or disabled by the lock callbacks, onPrepared,
     * onPause, layoutPortrait and fullscreen requests, and nulled in onDestroy.
     */
    private var orientationListener: OrientationEventListener? = null
    private var rotationObserver: AutoRotateObserver? = null
    /**
     * Despite its name, holds whether system auto-rotate is on: it is seeded from
     * AutoRotateObserver in start() and then flipped by that observer's callbacks. When false on a
     * portrait screen, isVerticalLockedInstance() blocks sensor rotation.
     */
    private var isTabletDevice = false
    /**
     * True while a lock is held through orientationHelper, and also set to true in onPrepared when
     * the device is a tablet. While true, the sensor callback ignores every angle and
     * requestLandscapeIfReady does nothing.
     */
    private var orientationLocked = false
    /**
     * Guards the posted action in onPrepared so that the window-focus check enables or disables
     * the sensor listener only once.
     */
    private var isOrientationReady = false
    private var isPrepared = false
    private var playerContainer: ViewGroup? = null
    private var screenWidth = 0
    private var screenHeight = 0
    private var controlView: PlayerControls? = null
    /**
     * Copy of isPrepared taken when a lock is acquired; onReleased restores
     * SCREEN_ORIENTATION_USER only if the lock was taken before preparation finished.
     */
    private var isOrientationRequested = false
    private var isVideoRendering = false
    // Marks a container size that has not been cached yet
    private val unsetValue: Int = -1024
    /**
     * Last orientation the sensor callback requested; comparing against it stops the same
     * orientation from being requested again on every sensor tick.
     */
    private var currentOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    /**
     * Container layout size read once by cacheLayoutSize(); layoutFullWidth() uses the height to
     * cap the container in multi-window mode.
     */
    private var savedWidth = unsetValue
    private var savedHeight = unsetValue
    /**
     * Layout last applied by layoutPortrait() or layoutLandscapeFullscreen(); handleConfigChange
     * compares it with the new configuration to skip a relayout when nothing changed.
     */
    private var orientationMode = Configuration.ORIENTATION_PORTRAIT

    private val controllerListener: MediaController.VisibilityListener = object : MediaController.VisibilityListener {
        override fun onShow() {
            onControllerShow()
        }

        override fun onHide() {
            onControllerHide()
        }
    }

    private val playPauseListener: LiveHalfScreenMediaController.BasicActionCallback = object : LiveHalfScreenMediaController.BasicActionCallback {
        // Live start time in epoch milliseconds. For "vupload" sources it is now minus the player
        // position; otherwise it is the open-time param passed through toMillis, e.g. 5 gives
        // 5000. Without params it stays 0.
        override fun getStartTime(): Long {
            var startTime = 0L
            val params = playerParams
            if (isVUploadFrom) {
                val currentPosition = readPlaybackPosition().toLong()
                startTime = System.currentTimeMillis() - currentPosition
            } else if (params != null) {
                val openTime = ParamsAccessor.create(params).getParam<Int>("bundle_key_player_params_live_open_time", 0)
                startTime = toMillis(openTime)
            }
            return startTime
        }

        override fun isPlaying(): Boolean {
            return this@PlayerOrientationWorker.isPlaying()
        }

        // Sends event 556 only when pausing from a playing state; the toggle itself is always
        // delegated to the event bus.
        override fun togglePlayPause() {
            if (isPlaying()) {
                sendEvent(556, "room_stop_click")
            }
            postEvent("LivePlayerEventTogglePlay")
        }
    }

    private val fullscreenListener: LiveHalfScreenMediaController.ZoomCallback = object : LiveHalfScreenMediaController.ZoomCallback {
        // Both flags are true, so the early return in requestFullscreenOrientation is skipped and
        // the sensor listener is disabled afterwards.
        override fun onZoomClick() {
            requestFullscreenOrientation(true, false)
            sendEvent(556, "room_fullscreen_click")
        }
    }

    private val landscapeListener: LiveRoomHorizontalMediaController.BasicActionCallback = object : LiveRoomHorizontalMediaController.BasicActionCallback {
        // Leaves fullscreen through the base class and then reports two separate 556 events.
        override fun onBack() {
            exitFullscreen()
            sendEvent(556, "live_room_quitfull_click")
            sendEvent(556, "room_quitfullscreen_click")
        }

        // Returns the subtitle flag of the danmaku params, or false when params or danmakuParams
        // are missing.
        override fun isDanmakuOn(): Boolean {
            val closed = false
            val params = playerParams
            if (params != null && params.danmakuParams != null) {
                return params.danmakuParams.isShowSubtitle
            }
            return closed
        }

        override fun togglePlay() {
            if (isPlaying()) {
                sendEvent(556, "room_stop_click")
            }
            postEvent("LivePlayerEventTogglePlay")
        }

        override fun isPlaying(): Boolean {
            return this@PlayerOrientationWorker.isPlaying()
        }

        // Delegates to getVal, so an empty key or missing params yields null rather than the
        // default.
        override fun <T> getParam(key: String?, def: T?): T? {
            return getVal(key, def)
        }
    }

    private val eventListener: Printer = object : Printer {
        override fun logMessage(eventId: String?, vararg extra: Any?) {
            postEvent(eventId, *extra)
        }

        // Levels 535 and 537 keep the controller shown permanently, and every other level calls
        // play(); in both cases the level is forwarded through sendEvent afterwards.
        override fun logAtLevel(level: Int, vararg extra: Any?) {
            if (isRotatableCode(level)) {
                play()
            } else if (isOrientationEvent(level)) {
                pauseMediaControllers()
            }
            sendEvent(level, *extra)
        }
    }

    private val mediaBarListener: LiveRoomVerticalMediaController.BasicActionCallback = object : LiveRoomVerticalMediaController.BasicActionCallback {
        override fun isPlayerReady(): Boolean {
            return isPlaying()
        }

        override fun <T> getOption(key: String?, defaultValue: T?): T? {
            return getVal(key, defaultValue)
        }

        override fun onExitRequested() {
            exitFullscreen()
        }
    }

    /**
     * Bridges lock and unlock events to the sensor state. Acquiring disables rotation, and
     * releasing re-enables it and, for the vertical player, may hand orientation back to the user.
     */
    private val orientationHelper = LockCounter(object : LockCounter.LockListener {
        override fun onReleased() {
            orientationLocked = false
            orientationListener?.enable()
            if (isVerticalPlayerEnabledInstance()) {
                val activity = activity
                // Restores free rotation only when the lock was taken before preparation, the
                // player is now prepared, and the activity is not pinned to landscape.
                if (!isOrientationRequested && isPrepared && activity != null && activity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                    orientationListener?.enable()
                }
            }
        }

        override fun onAcquired() {
            orientationListener?.disable()
            orientationLocked = true
            // Records whether playback was already prepared at lock time, which decides the
            // restore step in onReleased.
            isOrientationRequested = isPrepared
        }
    })

    /**
     * Must run before the lifecycle callbacks arrive: it registers this worker for lifecycle,
     * prepared, view and info callbacks and creates the sensor listener and auto-rotate observer
     * that onCreate, onPause and onDestroy use.
     */
    override fun start() {
        playerCore?.addLifecycleCallbacks(this)
        playerCore?.addOnPreparedListener(this)
        playerCore?.registerViewListener(this)
        playerCore?.addOnInfoListener(this)
        subscribeEvents(object : EventDispatcher.EventListener {
            override fun onEvent(event: String?, vararg params: Any?) {
                when (event) {
                    "BasePlayerEventUnlockOrientation" -> {
                        // An unlock is applied only while the worker is active, whereas a lock is
                        // always accepted.
                        if (isActive()) {
                            orientationHelper.release(*params)
                        }
                    }

                    "BasePlayerEventLockOrientation" -> {
                        orientationHelper.acquire(*params)
                    }
                    "BasePlayerEventRequestPortraitPlaying" -> {
                        // The first param, when present, must be a Boolean; true forces the
                        // portrait layout even if the screen is already portrait.
                        val forcibly = if (params.size > 0) params[0] as Boolean else false
                        if (isPortraitScreen() && !forcibly) {
                            return
                        }
                        val activity = activity
                        if (activity != null) {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            layoutPortrait()
                            sendEvent(563)
                        }
                    }

                    "BasePlayerEventRequestLandscapePlaying" -> {
                        // Mirrors the portrait case: the request is ignored when the screen is
                        // already landscape unless the first param is true.
                        val force = if (params.size > 0) params[0] as Boolean else false
                        if (!isPortraitScreen() && !force) {
                            return
                        }
                        val activity = activity
                        if (activity != null) {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            layoutLandscapeFullscreen()
                            sendEvent(562)
                        }
                    }
                    else -> {}
                }
            }
        }, "BasePlayerEventRequestPortraitPlaying",
                "BasePlayerEventRequestLandscapePlaying", "BasePlayerEventUnlockOrientation", "BasePlayerEventLockOrientation")
        val activity = activity
        // Auto-rotate state is read once here; after that the observer keeps it current.
        isTabletDevice = if (activity == null) false else AutoRotateObserver.isAutoRotateEnabled(activity)
        orientationListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
            override fun onOrientationChanged(orientation: Int) {
                // Angles are in degrees, with -1 meaning unknown. Trace: 358 with the vertical
                // player and auto-rotate on requests portrait, and 180 requests reverse portrait.
                // 270 falls into the third branch and requests landscape, 90 reaches the last
                // branch and requests reverse landscape, and 200 enters the third branch without
                // changing anything.
                if (orientation > -1 && !orientationLocked && !isVerticalLockedInstance()) {
                    if (isVerticalPlayerEnabledInstance() && isTabletDevice && (orientation > 355 || orientation < 5)) {
                        if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            val activity2 = this@PlayerOrientationWorker.activity
                            activity2?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            reportGravityRotate()
                        }
                    } else if (isVerticalPlayerEnabledInstance() && isTabletDevice && 176 <= orientation && 184 >= orientation) {
                        if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                            val activity2 = this@PlayerOrientationWorker.activity
                            activity2?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
                            reportGravityRotate()
                        }
                    } else if (86 > orientation || 94 < orientation) {
                        if (266 <= orientation && 274 >= orientation && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            val activity2 = this@PlayerOrientationWorker.activity
                            activity2?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                            reportGravityRotate()
                        }
                    } else if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        val activity2 = this@PlayerOrientationWorker.activity
                        activity2?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                        reportGravityRotate()
                    }
                }
            }
        }
        if (activity != null) {
            rotationObserver = AutoRotateObserver(activity, Handler())
            rotationObserver?.setListener(object : AutoRotateObserver.AutoRotateListener {
                override fun onAutoRotateOn() {
                    isTabletDevice = true
                }

                override fun onAutoRotateOff() {
                    isTabletDevice = false
                }
            })
            // Before preparation the sensor stays off; onPrepared later decides whether to enable
            // it.
            if (isPrepared) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                orientationListener?.enable()
            } else {
                orientationListener?.disable()
            }
        }
        // Without the vertical player, the player always goes landscape fullscreen. The listener
        // removes itself on the first global layout so the orientation and flags are set only
        // once, after the root container has been laid out.
        if (!isVerticalPlayerEnabledInstance()) {
            activity?.let { activity ->
                val root = xPlayerView?.getRootContainer()
                root?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val root = xPlayerView?.getRootContainer()
                        root?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    }
                })
            }
            sendEvent(1026)
        }
    }

    private fun reportGravityRotate() {
        // Reports one gravity-driven rotation to the UI info channel each time the sensor callback
        // changes orientation.
        var preConfig: Map<String, String>? = null
        postEvent("BasePlayerEventNewUiInfoReport", "vplayer_gravity_rotate_screen_times",
                preConfig, "times")
    }

    override fun onPrepared(mp: IMediaPlayer?) {
        // Tablets keep the sensor locked from the start; phones enable it only if the window has
        // focus when the posted action runs.
        orientationLocked = !isPhoneLayout()
        if (!orientationLocked) {
            postAction {
                val activity = activity
                if (activity != null && !isOrientationReady) {
                    if (activity.hasWindowFocus()) {
                        orientationListener?.enable()
                    } else {
                        orientationListener?.disable()
                    }
                    isOrientationReady = true
                }
            }
        }
        // Set after the post is queued; start() and the lock callbacks read this flag to decide
        // whether rotation may be restored.
        isPrepared = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set-up runs only when the player view can inflate its root view; the parent of that root
        // becomes playerContainer, which all layout methods resize.
        if (playerView != null && playerView?.inflateRootView(null) != null) {
            controlView = xPlayerView?.controlPanel
            // Vertical thumb mode is chosen for a portrait screen with the vertical player, or for
            // any multi-window state; a tap on the control view then requests landscape
            // fullscreen.
            if (isPortraitScreen() && isVerticalPlayerEnabledInstance() || isInMultiWindow()) {
                controlView?.view?.setOnClickListener { v -> requestFullscreenOrientation(true, true) }
                setFullscreenState(false)
                setScreenMode(PlayerScreenMode.VERTICAL_THUMB)
            } else {
                setScreenMode(PlayerScreenMode.LANDSCAPE)
            }
            playerContainer = playerView?.inflateRootView(null)?.parent as ViewGroup?
            cacheLayoutSize()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Starts observing the auto-rotate setting; onDestroy unregisters it.
        rotationObserver?.registerObserver()
        // Repeats the mode choice from onViewCreated, so whichever of the two runs later decides
        // the initial controller.
        if (isPortraitScreen() && isVerticalPlayerEnabledInstance() || isInMultiWindow()) {
            controlView?.view?.setOnClickListener { requestFullscreenOrientation(true, true) }
            setFullscreenState(false)
            setScreenMode(PlayerScreenMode.VERTICAL_THUMB)
        } else {
            setScreenMode(PlayerScreenMode.LANDSCAPE)
        }
    }

    override fun onPause() {
        // Stops sensor updates while paused; onResume does not re-enable the listener itself, it
        // only resets the requested orientation.
        orientationListener?.disable()
    }

    override fun onResume() {
        super.onResume()
        // The order matters: the requested orientation is reset first, and then the landscape
        // layout is reapplied if the current configuration is already landscape.
        requestLandscapeIfReady()
        restoreLandscapeIfNeeded()
    }

    override fun onDestroy() {
        orientationListener?.disable()
        orientationListener = null
        rotationObserver?.unregisterObserver()
    }

    /**
     * Any exception from the relayout is passed to ErrorReporter2 instead of propagating out of
     * the configuration callback.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        try {
            handleConfigChange(newConfig)
        } catch (e: Exception) {
            ErrorReporter2.report(e)
        }
    }

    /**
     * Always returns true, so back presses are consumed here; outside multi-window mode the player
     * quits and the activity is asked to return to portrait.
     */
    override fun onBackPressed(): Boolean {
        if (isInMultiWindow()) {
            activity?.finish()
        } else {
            postEvent("BasePlayerEventQuit")
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return true
    }

    override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int, obj: Bundle?): Boolean {
        // Rendering has started
        when (what) {
            // Only these two info codes set the flag, and returning false leaves the event open to
            // other listeners.
            3,
            10002 -> {
                isVideoRendering = true
            }
        }
        return false
    }

    override fun stop() {}
    /**
     * Reapplies the fullscreen layout after resume when the activity's configuration is landscape,
     * except in multi-window mode.
     */
    private fun restoreLandscapeIfNeeded() {
        val orientation = activity?.resources?.configuration?.orientation
        if (!isInMultiWindow() && orientation != null
            && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutLandscapeFullscreen()
        }
    }

    private fun requestLandscapeIfReady() {
        // Free rotation is restored only when the lock helper's onStart() returns false, no lock
        // or tablet lock is set, the screen is not vertically locked, and a rendering-start info
        // has arrived.
        if (!orientationHelper.onStart()
                && !orientationLocked
                && !isVerticalLockedInstance() && isVideoRendering) {
            val activity = activity
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }
    }

    private fun handleConfigChange(newConfig: Configuration?) {
        // Multi-window mode always uses the full-width layout, whatever the new orientation.
        if (isInMultiWindow()) {
            layoutFullWidth()
        } else if (newConfig == null || orientationMode != newConfig.orientation
                || isLandscape()
                && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // A null configuration falls through to the portrait layout.
            if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutLandscapeFullscreen()
            } else {
                layoutPortrait()
            }
        }
    }

    /**
     * Multi-window layout: the container takes the display width and a height capped at the
     * display height, and the controller drops its fullscreen state and uses the thumb mode.
     */
    private fun layoutFullWidth() {
        val activity = activity
        val view = playerView?.inflateRootView(null)
        if (activity == null || view == null || playerContainer == null) {
            return
        }
        setFullscreenState(false)
        val controller = liveController
        // Sampled before resizing; if playback was running, a resume event is posted 100 ms later.
        val showing = controller?.isPlaying == true && isPlaying()
        val dm = DisplayMetrics()
        val wm = activity.windowManager
        wm.defaultDisplay.getMetrics(dm)
        val params = playerContainer?.layoutParams
        if (params != null) {
            params.width = dm.widthPixels
            // A cached height of 0 leaves the height as it was.
            if (savedHeight != 0) {
                params.height = savedHeight.coerceAtMost(dm.heightPixels)
            }
        }
        playerContainer?.requestLayout()
        // The surface is first sized to the display pixels and then set to MATCH_PARENT in both
        // dimensions.
        controller?.setSurfaceSize(dm.widthPixels, dm.heightPixels)
        controller?.setSurfaceSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (showing) {
            postDelayed({ postEvent("LivePlayerEventResume") }, 100)
        }
        setScreenMode(PlayerScreenMode.VERTICAL_THUMB)
        play()
    }

    private fun layoutLandscapeFullscreen() {
        val activity = activity
        val view = playerView?.inflateRootView(null)
        if (activity == null || view == null || playerContainer == null) {
            return
        }
        // Recorded first so that handleConfigChange sees landscape as applied even when later
        // steps return early.
        orientationMode = Configuration.ORIENTATION_LANDSCAPE
        activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setFullscreenState(true)
        val controller = liveController
        val showing = controller?.isPlaying == true && isPlaying()
        val context = activity.applicationContext
        // The landscape size is computed once and recomputed only when unset or portrait-shaped.
        // The swap keeps width as the larger side: a 1080 x 2340 reading becomes 2340 x 1080.
        if (screenHeight <= 0 || screenWidth <= 0 || screenWidth < screenHeight) {
            // With the hide-navigation option, the display size from ScreenUtils2.getDisplaySize
            // is used instead of the separate width and height getters.
            if (shouldHideNavigation()) {
                val size = ScreenUtils2.getDisplaySize(activity)
                screenHeight = size.y
                screenWidth = size.x
            } else {
                screenHeight = ScreenUtils2.getScreenHeight(context)
                screenWidth = ScreenUtils2.getScreenWidth(context)
            }
            if (screenWidth < screenHeight) {
                val tmp = screenWidth
                screenWidth = screenHeight
                screenHeight = tmp
            }
        }
        val params = playerContainer?.layoutParams
        if (params != null) {
            params.height = screenHeight
        }
        if (params != null) {
            params.width = screenWidth
        }
        // true turns clipping off on the container and its ancestors, so the enlarged container is
        // not clipped by its parents.
        setViewClipping(true)
        playerContainer?.requestLayout()
        controller?.setSurfaceSize(screenWidth, screenHeight)
        controller?.setSurfaceSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (showing) {
            postDelayed({ postEvent("LivePlayerEventResume") }, 100)
        }
        // Runs after the resize; reattachPlayerView and adjustForEmuiNavBar may change the view
        // tree or the params again before the mode switch.
        reattachPlayerView()
        adjustForEmuiNavBar()
        setScreenMode(PlayerScreenMode.LANDSCAPE)
        play()
    }

    /**
     * Portrait layout: the width is the smaller real screen side and the height comes from
     * AspectRatioUtils, the fullscreen flag is cleared, the status bar is set to light, and the
     * sensor is re-enabled.
     */
    private fun layoutPortrait() {
        val view = playerView?.inflateRootView(null)
        val activity = activity
        if (view == null) {
            return
        }
        orientationMode = Configuration.ORIENTATION_PORTRAIT
        orientationListener?.enable()
        if (activity != null) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            BarUtils.setLightStatusBar(activity.window)
        }
        setFullscreenState(false)
        if (playerContainer != null) {
            // On API 24+ in multi-window mode, the real screen size is replaced by ScreenUtils2's
            // width and height before the smaller side is taken.
            val navBar = StatusBarUtils.getRealScreenSize(activity)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindow()) {
                navBar.x = ScreenUtils2.getScreenWidth(activity)
                navBar.y = ScreenUtils2.getScreenHeight(activity)
            }
            val minWidth = Math.min(navBar.x, navBar.y)
            val minHeight = AspectRatioUtils.computeScaledSize(navBar.x, navBar.y)
            playerContainer?.layoutParams?.height = minHeight
            playerContainer?.layoutParams?.width = minWidth
            // false turns clipping back on for the container and its ancestors, undoing the
            // landscape setting.
            setViewClipping(false)
            playerContainer?.requestLayout()
            val controller = liveController
            val showing = if (controller?.isPlaying == true) isPlaying() else false
            controller?.setSurfaceSize(minWidth, minHeight)
            controller?.setSurfaceSize(minWidth, minHeight)
            if (showing) {
                postDelayed({ postEvent("LivePlayerEventResume") }, 100)
            }
            setScreenMode(PlayerScreenMode.VERTICAL_THUMB)
            play()
        }
    }

    // On EMUI the container must not exceed the usable screen area
    private fun adjustForEmuiNavBar() {
        // Applies only when the hide-navigation option is off, a container exists, and the
        // "ro.build.version.emui" system property is non-empty.
        if (!shouldHideNavigation() && playerContainer != null && !TextUtils.isEmpty(
                SystemProperties.getProperty("ro.build.version.emui"))) {
            val context = playerContainer?.context
            val size = ScreenUtils2.getScreenSize(context)
            val y = size.y
            val x = size.x
            val screenHeight = ScreenUtils2.getScreenHeight(context)
            val width = ScreenUtils2.getScreenWidth(context)
            // Each side is the smaller of two size readings. The params are written, and a layout
            // request posted, only when either side differs.
            val lastHeight = Math.min(y, screenHeight)
            val lastWidth = Math.min(width, x)
            val params = playerContainer?.layoutParams
            if (params != null && (params.height != lastHeight || params.width != lastWidth)) {
                params.height = lastHeight
                params.width = lastWidth
                postAction { playerContainer?.requestLayout() }
            }
        }
    }

    private fun reattachPlayerView() {
        // Runs only when MetalDeviceUtils.isMeizuMetal() is true, and only when the controller is
        // missing or playing and a container exists.
        if (!MetalDeviceUtils.isMeizuMetal()) {
            return
        }
        val controller = liveController
        if (controller != null && !controller.isPlaying ||
            playerContainer == null) {
            return
        }
        val up = playerView?.inflateRootView(null)
        val child = up?.getChildAt(0)
        // The first child is removed now and re-added in a posted action, after which a resume
        // event is posted.
        up?.removeView(child)
        postAction {
            up?.addView(child)
            postEvent("LivePlayerEventResume")
        }
    }

    private fun setViewClipping(clipToPadding: Boolean) {
        var v = playerContainer
        // Walks from the container up through its parents, stopping before the view with id
        // android.R.id.content, so that view keeps its own clipping.
        while (v != null && v.id != android.R.id.content) {
            if (v is ViewGroup) {
                v.clipToPadding = !clipToPadding
                v.clipChildren = !clipToPadding
            }
            v = v.parent as ViewGroup?
        }
    }

    private fun shouldHideNavigation(): Boolean {
        val params = paramsBundle
        if (params != null) {
            // Missing params or a null value both give false.
            val b = params.getParam("bundle_key_player_options_hide_navigation", false)
            if (b != null) {
                return b
            }
        }
        return false
    }

    private fun isPhoneLayout(): Boolean {
        return !DeviceCompat2.isTablet()
    }

    private fun isVerticalPlayerEnabledInstance(): Boolean {
        // The param is read with a false default and cast to Boolean.
        return ParamsAccessor.create(playerParams).getParam<Any>("bundle_key_player_enable_vertical_player", false) as Boolean
    }

    private fun isVerticalLockedInstance(): Boolean {
        // True on a portrait screen while auto-rotate is off, which makes the sensor callback and
        // requestLandscapeIfReady do nothing.
        return isPortraitScreen() && !isTabletDevice
    }

    private fun isInMultiWindow(): Boolean {
        val activity = activity
        // Multi-window mode exists only on API 24+, so older devices always report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null && activity.isInMultiWindowMode
    }

    private fun setFullscreenState(fullscreen: Boolean) {
        // Entering fullscreen calls onDestroy on the control panel and hides its toggle; leaving
        // fullscreen hides the controller immediately, unlocks the panel and shows the toggle. The
        // playing-mode event is posted in both cases.
        if (fullscreen) {
            controlView?.onDestroy()
            controlView?.setToggleHidden(true)
            postEvent("BasePlayerEventFullScreen")
        } else {
            hideMediaController()
            controlView?.unlock()
            controlView?.setToggleHidden(false)
        }
        postEvent(if (fullscreen) "BasePlayerEventLandscapePlayingMode" else "BasePlayerEventPortraitPlayingMode")
    }

    private fun hideMediaController() {
        val controller = playerController
        controller?.hideNow()
    }

    private fun requestFullscreenOrientation(forcibly: Boolean, fromButton: Boolean) {
        // The request is dropped only when both flags are false.
        if (!forcibly && !fromButton) {
            return
        }
        val activity = activity
        if (activity != null) {
            // The orientation param defaults to 0. Only a value equal to
            // SCREEN_ORIENTATION_REVERSE_LANDSCAPE gives reverse landscape; any other value gives
            // landscape.
            val orientation = ParamsAccessor
                    .create(playerParams).getParam<Int>("bundle_key_player_params_controller_player_orientation", 0)
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            } else {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        sendEvent(1031)
        // A button press turns off the sensor so that a tilt does not undo the requested
        // landscape.
        if (fromButton) {
            orientationListener?.disable()
        }
    }

    /**
     * Applies the mode to the player core, posts the change, swaps controllers, and then reports
     * event 1028 with the mode.
     */
    private fun setScreenMode(screenMode: PlayerScreenMode?) {
        playerCore?.setScreenMode(screenMode)
        notifyScreenModeChanged(screenMode)
        sendEvent(1028, screenMode)
    }

    private fun notifyScreenModeChanged(screenMode: PlayerScreenMode?) {
        postEvent("LivePlayerEventOnPlayerScreenModeChanged", screenMode)
        if (screenMode != null) {
            // The vertical thumb mode sends 563, landscape sends 562, and other modes send
            // neither.
            if (LiveEventReporter.isVerticalThumb(screenMode)) {
                sendEvent(563)
            } else if (LiveEventReporter.isLandscape(screenMode)) {
                sendEvent(562)
            }
        }
        updateControllerMode(screenMode)
    }

    private fun updateControllerMode(screenMode: PlayerScreenMode?) {
        // The controller is captured before the switch so that the change event can carry both the
        // old and new controllers.
        val prev = playerController
        if (screenMode != null) {
            // Modes map to controller indexes 0, 1 and 2; any other mode, or null, leaves the
            // controller unchanged.
            when (screenMode) {
                PlayerScreenMode.VERTICAL_THUMB -> {
                    mediaController
                            ?.getController(0)
                    switchMediaController(prev, playerController)
                }

                PlayerScreenMode.LANDSCAPE -> {
                    mediaController
                            ?.getController(1)
                    switchMediaController(prev, playerController)
                }

                PlayerScreenMode.VERTICAL_FULLSCREEN -> {
                    mediaController
                            ?.getController(2)
                    switchMediaController(prev, playerController)
                }

                else -> {}
            }
        }
    }

    /**
     * Each controller type gets only the callbacks it supports; a controller of any other type
     * receives just the visibility listener and the change event.
     */
    private fun switchMediaController(prev: MediaController?, current: MediaController?) {
        current?.setVisibilityListener(controllerListener)
        postEvent("LivePlayerEventOnMediaControllerChanged", prev, current)
        if (current is LiveHalfScreenMediaController) {
            current.setBasicActionCallback2(playPauseListener)
            current.setZoomCallback(fullscreenListener)
            current.bindExtraEventCallback(eventListener)
        } else if (current is LiveRoomHorizontalMediaController) {
            current.setBasicActionCallback(landscapeListener)
            current.bindExtraEventCallback(eventListener)
        } else if (current is LiveRoomVerticalMediaController) {
            current.setVisibilityListener(mediaBarListener)
            current.bindExtraEventCallback2(eventListener)
        }
    }

    private fun onControllerShow() {
        postEvent("LivePlayerEventOnMediaControllerShow")
        sendEvent(1025)
    }

    private fun onControllerHide() {
        postEvent("LivePlayerEventOnMediaControllerHide")
        sendEvent(1026)
    }

    private val isVUploadFrom: Boolean
        /**
         * True only when the resolve params' source equals "vupload"; without params it is false.
         */
        private get() {
            var isBv = false
            val params: PlayerParams? = playerParams
            if (params != null) {
                isBv = "vupload" == params.videoParams.resolveParams.mFrom
            }
            return isBv
        }

    private fun readPlaybackPosition(): Int {
        val controller = liveController
        // Returns 0 when no live controller exists.
        return controller?.currentPosition ?: 0
    }

    private fun toMillis(secs: Int): Long {
        var millis: Long = 0
        try {
            // The value is converted to Long before multiplying, so large Int values cannot
            // overflow; any exception leaves the result at 0.
            millis = secs.toString().toLong() * 1000
        } catch (e: Exception) {
        }
        return millis
    }

    /**
     * Returns false only for 535 and 537, the exact complement of isOrientationEvent, so
     * logAtLevel takes exactly one of its two branches.
     */
    private fun isRotatableCode(level: Int): Boolean {
        val state = true
        when (level) {
            535, 537 -> return false
        }
        return state
    }

    private fun isOrientationEvent(level: Int): Boolean {
        return level == 537 ||
                level == 535
    }

    private fun pauseMediaControllers() {
        playerController?.showPermanently()
    }

    /**
     * Public lookup used by the controller callbacks; it returns null when the key is null or
     * empty or when there are no params, and otherwise returns the param with the given default.
     */
    fun <T> getVal(key: String?, def: T?): T? {
        return if (TextUtils.isEmpty(key) || playerParams == null) null else ParamsAccessor.create(playerParams).getParam(key, def)
    }

    private fun cacheLayoutSize() {
        // Runs only while savedHeight still holds the unset marker; the read is posted to the
        // container, so the params are taken after the current work on its queue.
        if (playerContainer != null && unsetValue == savedHeight) {
            playerContainer?.post {
                if (playerContainer != null) {
                    val lp = playerContainer?.layoutParams
                    if (lp != null) {
                        savedHeight = lp.height
                        savedWidth = lp.width
                    }
                }
            }
        }
    }
}
