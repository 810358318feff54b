/*
 * Resizes and re-orients an audio player's container to match the device orientation and window
 * shape. A sensor listener requests a fixed activity orientation when the device tilt falls inside
 * narrow angle bands. Two Rx subscriptions react to portrait or landscape requests and to a player
 * state that turns auto-rotation on. Configuration changes are sent to switchToPortrait,
 * switchToLandscape or applyPortraitLayout, which resize playerContainer, set window flags and
 * post mode events; currentOrientation, orientationState and systemLocked carry state between
 * these paths. bindFragment must run before the view callbacks, because it creates the listener,
 * the rotation observer and the subscriptions they use.
 */
package app.player

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import com.bilibili.base.AppHolder
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.AudioScreenMode
import com.bilibili.multitypeplayer.player.audio.PlayerControl
import com.bilibili.multitypeplayer.player.audio.PlayerEvents
import java.util.Objects
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog

open class AudioOrientationPanel : BaseAudioAdapter() {

    /**
     * Sentinel meaning that maxHeight and lastWidth have not been captured yet;
     * captureLayoutParams runs only while maxHeight still equals it.
     */
    private val UNSET = -1024

    protected var lastWidth = UNSET
    protected var maxHeight = UNSET
    /**
     * Set only by switchToPortrait and switchToLandscape; handleConfigChange compares it with the
     * new configuration to decide whether the layout must switch.
     */
    protected var currentOrientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * Last orientation the sensor listener requested, so repeated readings in the same band don't
     * request it again.
     */
    protected var orientationState = ActivityInfo.SCREEN_ORIENTATION_USER

    protected var orientationListener: OrientationEventListener? = null
    private var rotationObserver: AutoRotateObserver? = null
    private var layoutChangeListener: View.OnLayoutChangeListener? = null
    protected var playerContainer: ViewGroup? = null
    /**
     * While true, the sensor callback ignores every reading; enableAutoRotate sets it to the
     * negation of isTabletDevice().
     */
    protected var orientationLocked = false
        private set
    /**
     * Makes the deferred listener enable in enableAutoRotate run only once.
     */
    protected var orientationReady = false
    /**
     * Starts from AutoRotateObserver.isAutoRotateEnabled and is then updated by stateListener; the
     * portrait bands and isAutoRotateAllowed depend on it.
     */
    protected var systemLocked = false
    /**
     * Becomes true only in enableAutoRotate; until then, visibility changes leave the sensor
     * listener alone.
     */
    private var autoRotateEnabled = false
    /**
     * Last screen width/height ratio in dp, used to detect a shape change that comes without an
     * orientation change.
     */
    private var aspectRatio = 0f

    /**
     * Holds both event subscriptions so onViewDestroyed can drop them together.
     */
    private val subscriptions = CompositeSubscription()

    override fun bindFragment(fragment: Fragment, player: AudioPlayer, controllerFinder: ControllerViewFinder?) {
        super.bindFragment(fragment, player, controllerFinder)
        // The sensor listener and the observer are created before the subscriptions, because an
        // early playing-state event calls enableAutoRotate, which enables orientationListener.
        setupOrientationListener()
        subscribeToEvents()
    }

    private fun setupOrientationListener() {
        val activity = activity
        // A null activity gives false here, not null, so systemLocked is always assigned.
        systemLocked = activity?.let { AutoRotateObserver.isAutoRotateEnabled(it) } == true

        // Without a context or an activity, no listener or observer is created, and every later
        // orientationListener?. or rotationObserver?. call does nothing.
        val context = appContext ?: return
        activity ?: return

        orientationListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
            override fun onOrientationChanged(orientation: Int) {
                // -1 is the listener's unknown value (device lying flat). Readings are also
                // dropped while locked or while isAutoRotateAllowed() reports true.
                if (orientation <= -1 || orientationLocked || isAutoRotateAllowed()) return

                // Each band is about ten degrees wide around 0, 180, 90 or 270, and the first
                // matching branch wins. A reading of 92 requests reverse landscape, while 80 or
                // 100 falls between bands and changes nothing, so small wobbles near a boundary
                // don't flip the screen. Portrait bands also require systemLocked.
                when {
                    // Natural portrait
                    allowsPortraitRotation() && systemLocked &&
                        (orientation > 355 || orientation < 5) -> {
                        if (orientationState == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) return
                        orientationState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }

                    // Upside-down portrait
                    allowsPortraitRotation() && systemLocked &&
                        (orientation > 175 && orientation < 185) -> {
                        if (orientationState == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) return
                        orientationState = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    }

                    // Reverse landscape
                    allowsLandscapeRotation() && (orientation > 85 && orientation < 95) -> {
                        if (orientationState == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) return
                        orientationState = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        // Only the landscape branches post an event, which tells other panels
                        // which landscape side was chosen.
                        postEvent("AudioBaseEventOrientationReverseLandscape")
                    }

                    // Landscape
                    allowsLandscapeRotation() && (orientation > 265 && orientation < 275) -> {
                        if (orientationState == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) return
                        orientationState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        postEvent("AudioBaseEventOrientationLandscape")
                    }
                }
            }
        }

        // The no-argument Handler binds to the looper of the calling thread, so observer callbacks
        // arrive on that thread.
        rotationObserver = AutoRotateObserver(activity, Handler())
        rotationObserver?.setListener(stateListener)

        // autoRotateEnabled is set only by enableAutoRotate, so at bind time the listener is
        // normally disabled, and the playing-state event enables it later.
        if (autoRotateEnabled) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            orientationListener?.enable()
        } else {
            orientationListener?.disable()
        }

        // The panel always starts in the vertical thumbnail mode; guessScreenMode may correct this
        // after the first layout.
        onScreenModeChanged(AudioScreenMode.VERTICAL_THUMB)
    }

    private fun subscribeToEvents() {
        // Only extra events whose first element is 1008 pass. The handler then calls
        // enableAutoRotate when the int argument equals the playing state. Under the Rx contract,
        // an error ends this subscription after it is logged.
        val playerSubscription = player.getExtraEvents()
            .filter { pair ->
                pair.first as Int == 1008
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { pair ->
                    val state = PlayerEvents.getIntArg(pair)
                    if (state == PlayerControl.PlayerStates.playingState) {
                        enableAutoRotate()
                    }
                },
                { throwable ->
                    BLog.e(className, "handle play state error: ${throwable.message}")
                },
            )

        val panelSubscription = getEventStream()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { pair ->
                    when (pair.first) {
                        "AudioBaseEventRequestPortraitPlaying" -> {
                            // True only when the first argument is Boolean true, as
                            // guessScreenMode posts it; otherwise a portrait request is dropped
                            // while the player is seeking.
                            val isFirstTime = pair.second.size != 0 && true == pair.second[0]
                            if (player.isSeeking() && !isFirstTime) return@subscribe

                            val activity = activity ?: return@subscribe
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            switchToPortrait()
                        }

                        "AudioBaseEventRequestLandscapePlaying" -> {
                            val isFirstTime = pair.second.size != 0 && true == pair.second[0]
                            // A landscape request without the first-time flag is honored only when
                            // the context is already landscape.
                            if (!isLandscapeContext(appContext) && !isFirstTime) return@subscribe

                            val activity = activity
                            // Check if activity is still valid before accessing system service
                            val isDestroyedOrFinishing = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                activity?.isDestroyed != false
                            } else {
                                false
                            }

                            if (activity == null || isDestroyedOrFinishing || activity.isFinishing) return@subscribe

                            // Below KitKat, rotation is taken as 0, so these devices always get
                            // plain landscape.
                            val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                val windowManager = Objects.requireNonNull(activity.getSystemService(Context.WINDOW_SERVICE)) as WindowManager
                                windowManager.defaultDisplay.rotation
                            } else {
                                0
                            }

                            // Only ROTATION_270 maps to reverse landscape; every other rotation,
                            // including 0 from the fallback, requests landscape.
                            activity.requestedOrientation = if (rotation == Surface.ROTATION_270) {
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                            } else {
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            }
                            switchToLandscape()
                        }

                        "AudioBaseEventLockOrientation" -> {
                        }
                    }
                },
                { throwable ->
                    BLog.e(className, "handle panel event error: ${throwable.message}")
                },
            )

        // Both subscriptions live until onViewDestroyed clears them.
        subscriptions.addAll(playerSubscription, panelSubscription)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controllerView?.let { adapter ->
            val rootView = adapter.inflateRootView(null)
            // The root view's parent becomes the container that every layout method resizes.
            playerContainer = rootView.parent as ViewGroup

            rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing the listener on the first callback makes guessScreenMode run once,
                    // after measured sizes exist.
                    rootView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    guessScreenMode()
                }
            })

            captureLayoutParams()
        }
    }

    override fun onUserVisibilityChanged(isVisibleToUser: Boolean) {
        super.onUserVisibilityChanged(isVisibleToUser)
        // Visibility toggles the sensor only after auto-rotation has been enabled.
        if (!autoRotateEnabled) return
        if (isVisibleToUser) {
            orientationListener?.enable()
        } else {
            orientationListener?.disable()
        }
    }

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        // rotationObserver is null if setupOrientationListener returned early, and then nothing is
        // registered.
        rotationObserver?.registerObserver()
    }

    override fun onStop() {
        super.onStop()
        orientationListener?.disable()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Exceptions are caught and logged, so a failure leaves the previous layout in place.
        try {
            handleConfigChange(newConfig)
        } catch (e: Throwable) {
            // Errors while adapting the layout are logged.
            BLog.e(className, "handle configuration change error: ${e.message}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        orientationListener?.disable()
        // Nulling the listener makes later enable or disable calls do nothing after destruction.
        orientationListener = null
        rotationObserver?.unregisterObserver()
    }

    fun enableAutoRotate() {
        // The lock follows the playback rotate setting: when isTabletDevice() is false, the
        // listener ignores readings.
        orientationLocked = !isTabletDevice()
        if (!orientationLocked) {
            controllerView?.let { adapter ->
                adapter.inflateRootView(null)?.post {
                    val activity = activity ?: return@post
                    if (!orientationReady) {
                        if (activity.hasWindowFocus()) {
                            orientationListener?.enable()
                        } else {
                            orientationListener?.disable()
                        }
                        orientationReady = true
                    }
                }
            }
        }
        // Set even when locked, so onUserVisibilityChanged starts toggling the listener from now
        // on.
        autoRotateEnabled = true
    }

    private fun handleConfigChange(newConfig: Configuration?) {
        var isRatioChanged = false
        newConfig ?: return

        // Skips the ratio when the height is 0, which keeps the previous aspectRatio. Example:
        // 411x731 dp gives 0.562, and rotating to 731x411 gives 1.779, which counts as a change.
        if (newConfig.screenHeightDp > 0) {
            val newAspectRatio = newConfig.screenWidthDp.toFloat() / newConfig.screenHeightDp
            isRatioChanged = aspectRatio != newAspectRatio
            aspectRatio = newAspectRatio
        }

        when {
            // Multi-window has priority, so a configuration change there always gets the capped
            // portrait layout.
            isInMultiWindow() -> applyPortraitLayout()

            // Also switches when the player still reports landscape but the new configuration is
            // portrait, even if currentOrientation already matches.
            currentOrientation != newConfig.orientation ||
                (player.isLandscape() && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ->
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    switchToLandscape()
                } else {
                    switchToPortrait()
                }

            // A ratio-only change, such as a window resize, keeps the mode but relays out the
            // container; outside portrait it first attaches the layout listener.
            isRatioChanged -> {
                if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
                    attachLayoutChangeListener()
                }
                onPause()
                playerContainer?.requestLayout()
            }
        }
    }

    protected fun switchToPortrait() {
        val adapter = controllerView
        val rootView = adapter?.inflateRootView(null)
        val activity = activity

        rootView ?: return

        currentOrientation = Configuration.ORIENTATION_PORTRAIT
        orientationListener?.enable()
        // Leaving fullscreen undoes the flag that switchToLandscape sets.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        postEvent("BasePlayerEventPortraitPlayingMode")

        if (playerContainer != null) {
            val screenSize = StatusBarUtils.getRealScreenSize(AppHolder.getApplication()!!)

            // In multi-window mode, the ScreenUtils2 width and height replace the real screen
            // size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindow()) {
                screenSize.x = ScreenUtils2.getScreenWidth(AppHolder.getApplication())
                screenSize.y = ScreenUtils2.getScreenHeight(AppHolder.getApplication())
            }

            // Height follows the screen ratio, capped at 0.625
            var aspectRatio = 0.0
            // Example: 1080x1920 gives 0.5625, below the cap, so the height is 607; 1080x1620
            // gives 0.667, capped to 0.625, so the height is 675. A zero dimension leaves the
            // ratio at 0 and the height at 0.
            if (screenSize.x > 0 && screenSize.y > 0) {
                val larger = Math.max(screenSize.x, screenSize.y).toFloat()
                val smaller = Math.min(screenSize.x, screenSize.y).toFloat()
                val ratio = smaller / larger
                aspectRatio = if (ratio <= 0.6251f) ratio.toDouble() else 0.625
            }

            val targetHeight = (aspectRatio * Math.min(screenSize.x, screenSize.y)).toInt()

            playerContainer?.layoutParams?.let { it.height = targetHeight }
            playerContainer?.layoutParams?.let { it.width = ViewGroup.LayoutParams.MATCH_PARENT }

            // Passing false turns clipping on along the parent chain, reversing what
            // switchToLandscape set.
            setClipEnabled(false)
            playerContainer?.requestLayout()

            onScreenModeChanged(AudioScreenMode.VERTICAL_THUMB)
            onPause()
        }
    }

    protected fun switchToLandscape() {
        val activity = activity
        val adapter = controllerView
        val rootView = adapter?.inflateRootView(null)

        // Unlike portrait, landscape needs the activity, the root view and the container before it
        // changes any state.
        activity ?: return
        rootView ?: return
        playerContainer ?: return

        currentOrientation = Configuration.ORIENTATION_LANDSCAPE
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
        )

        postEvent("AudioBaseEventLandscapePlayingMode")

        val context = activity.applicationContext
        playerContainer?.setBackgroundColor(Color.BLACK)

        if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
            playerContainer!!.layoutParams?.let { it.height = ViewGroup.LayoutParams.MATCH_PARENT }
            playerContainer!!.layoutParams?.let { it.width = ViewGroup.LayoutParams.MATCH_PARENT }
            playerContainer!!.requestLayout()
            onScreenModeChanged(AudioScreenMode.LANDSCAPE)

            setClipEnabled(true)
            // Landscape also registers the layout listener, which keeps the container at the
            // screen height as system bars come and go.
            attachLayoutChangeListener()
            onPause()
            playerContainer?.requestLayout()
        }
    }

    /**
     * Used for multi-window: the width fills the parent and the height returns to the captured
     * height, bounded by the display height.
     */
    protected fun applyPortraitLayout() {
        val activity = activity
        val adapter = controllerView
        val rootView = adapter?.inflateRootView(null)

        activity ?: return
        rootView ?: return
        playerContainer ?: return

        postEvent("AudioBaseEventPortraitPlayingMode")

        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

        playerContainer?.layoutParams?.let { params ->
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Example: a captured 600 on a 1200-pixel display gives 600. A captured MATCH_PARENT
            // (-1) stays -1 under min, so the container keeps filling its parent.
            if (maxHeight != 0) {
                params.height = Math.min(maxHeight, displayMetrics.heightPixels)
            }
        }

        playerContainer?.requestLayout()
        onScreenModeChanged(AudioScreenMode.VERTICAL_THUMB)
        onPause()
    }

    protected fun attachLayoutChangeListener() {
        // The listener is only attached when the navigation bar can be hidden (as in
        // AudioControllerPadding), a container exists and the emui build property is non-empty.
        if (!needsLegacyMetrics() || playerContainer == null) return

        val emuiVersion = SystemProperties.getProperty("ro.build.version.emui")
        if (TextUtils.isEmpty(emuiVersion)) return

        // One listener instance is created lazily and reused on each attach.
        if (layoutChangeListener == null) {
            layoutChangeListener = object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    val container = playerContainer ?: return
                    // Layout changes during loading are ignored, so the container isn't resized
                    // mid-load.
                    if (player.isLoading()) return

                    val context = container.context
                    val realScreenSize = ScreenUtils2.getScreenSize(context)
                    // The target is the smaller of the two screen-height measures, so the
                    // container never exceeds either one.
                    val newHeight = Math.min(realScreenSize.y, ScreenUtils2.getScreenHeight(context))
                    val newWidth = Math.min(ScreenUtils2.getScreenWidth(context), realScreenSize.x)

                    val layoutParams = playerContainer?.layoutParams
                    if (layoutParams != null &&
                        (layoutParams.height != newHeight || layoutParams.width != newWidth)
                    ) {
                        layoutParams.height = newHeight
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        // Posting defers the relayout until the current layout pass has finished.
                        playerContainer!!.post { playerContainer?.requestLayout() }
                    }
                }
            }
        }

        playerContainer?.addOnLayoutChangeListener(layoutChangeListener)
    }

    private fun captureLayoutParams() {
        // Captures only once, while maxHeight is still UNSET; the posted read sees the params
        // after the view is attached.
        if (playerContainer == null || maxHeight != UNSET) return
        playerContainer?.post {
            playerContainer?.layoutParams?.let { params ->
                maxHeight = params.height
                lastWidth = params.width
            }
        }
    }

    private fun guessScreenMode() {
        BLog.i(className, "guess screen mode.")
        val adapter = controllerView
        val rootView = adapter?.inflateRootView(null)
        rootView ?: return

        // Guessing is skipped in multi-window, where the window size doesn't describe the root
        // view's shape.
        if (isInMultiWindow()) {
            BLog.w(className, "error, rootView: $rootView")
            return
        }

        val context = rootView.context
        val rootWidth = rootView.measuredWidth
        val rootHeight = rootView.measuredHeight

        BLog.i(className, "rootView size: $rootWidth, $rootHeight")

        if (rootHeight <= 0 || rootWidth <= 0) return

        val windowSize = getWindowSize(context)
        BLog.i(className, "window size: $windowSize")

        // Sizes within 200 pixels of the window count as matching. Example: on a 1080x2340 window,
        // a 1080x607 root matches only in width, so portrait is requested; a 2340x1080 root on a
        // 2340x1080 window matches both, so landscape is requested. A root taller than it is wide
        // always requests portrait.
        val widthClose = Math.abs(rootWidth - windowSize.x) < 200
        val heightClose = Math.abs(rootHeight - windowSize.y) < 200

        if (rootWidth > rootHeight) {
            if (widthClose && !heightClose) {
                postEvent("AudioBaseEventRequestPortraitPlaying", true)
            } else if (widthClose && heightClose) {
                postEvent("AudioBaseEventRequestLandscapePlaying", true)
                onScreenModeChanged(AudioScreenMode.LANDSCAPE)
            }
        } else {
            postEvent("AudioBaseEventRequestPortraitPlaying", true)
        }
    }

    /**
     * Initialized during construction, so it is ready when bindFragment passes it to the observer.
     */
    private val stateListener = object : AutoRotateObserver.AutoRotateListener {
        override fun onAutoRotateOn() {
            systemLocked = true
        }

        override fun onAutoRotateOff() {
            systemLocked = false
        }
    }

    protected fun getWindowSize(context: Context): Point {
        // Since needsLegacyMetrics is true from KitKat on, modern devices use the usable screen
        // size of the activity, falling back to the screen size without one.
        return if (needsLegacyMetrics()) {
            val activity = activity
            if (activity != null) {
                SystemUiHelper.getUsableScreenSize(activity)
            } else {
                ScreenUtils2.getScreenSize(context)
            }
        } else {
            Point(
                ScreenUtils2.getScreenWidth(context),
                ScreenUtils2.getScreenHeight(context),
            )
        }
    }

    protected fun setClipEnabled(enabled: Boolean) {
        var view: View? = playerContainer
        // Walks from the container up to the content view, which is not changed. true lets
        // children draw outside their bounds; false clips them again.
        while (view != null && view.id != android.R.id.content) {
            if (view is ViewGroup) {
                view.setClipToPadding(!enabled)
                view.setClipChildren(!enabled)
            }
            view = view.parent as View
        }
    }

    private fun needsLegacyMetrics(): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat, the hide-navigation setting decides; from KitKat on, the answer is
            // always true.
            PlayerSettings.MiscSettings.isHideNavigation(appContext)
        } else {
            true
        }
    }

    protected fun isInMultiWindow(): Boolean {
        val activity = activity
        // Multi-window mode exists only from API 24, so older devices and a missing activity give
        // false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null && activity.isInMultiWindowMode
    }

    private fun isTabletDevice(): Boolean {
        // Returns the playback rotate setting, or false without a context.
        return appContext?.let { PlayerSettings.PlaybackSettings.isRotateEnabled(it) } ?: false
    }

    private fun isAutoRotateAllowed(): Boolean {
        // When true, the sensor callback returns early, so the activity's own rotation is left in
        // charge.
        return isLandscapeContext(appContext) && !systemLocked
    }

    /**
     * Both checks return true, so in the sensor bands only the angle and systemLocked decide.
     */
    protected fun allowsPortraitRotation(): Boolean {
        return true
    }

    protected fun allowsLandscapeRotation(): Boolean {
        return true
    }

    override fun onViewDestroyed() {
        // clear unsubscribes both subscriptions but keeps the composite usable if the view is
        // created again.
        subscriptions.clear()
        super.onViewDestroyed()
    }
}
