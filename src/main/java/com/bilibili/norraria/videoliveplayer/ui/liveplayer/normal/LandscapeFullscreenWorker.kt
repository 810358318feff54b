/*
 * Keeps the landscape player container clear of the navigation bar or display cutout while the
 * controls show, and removes that inset when they hide. onCreate wires three triggers: system UI
 * visibility changes, sensor rotation to either landscape side, and controller show/hide events.
 * The show and rotation paths measure an inset and end in applyOrientationPadding, while the hide
 * path clears the padding directly. onDestroy must run to disable the sensor listener.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import app.player.DeviceCompat2
import app.player.ResourceIds2
import app.player.ScreenUtils2
import app.player.BarUtils
import app.player.SystemUiHelper
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.BasePlayerWorker
import com.bilibili.norraria.videoliveplayer.utils.romadpter.LiveDisplayCutout
import com.bilibili.norraria.videoliveplayer.utils.romadpter.NavBarHelper

open class LandscapeFullscreenWorker : BasePlayerWorker() {

    private var fullscreenContainer: ViewGroup? = null

    private var paddingRight: Int = 0

    private var playerContainer: ViewGroup? = null
    private var orientationListener: OrientationEventListener? = null


    /**
     * Left and right insets are rebuilt on every applyOrientationPadding call. Top and bottom are
     * passed through unchanged, and nothing in this class assigns them, so they stay 0.
     */
    private var portraitPadding: Int = 0
    private var landscapePadding: Int = 0
    private var topPadding: Int = 0
    private var bottomPadding: Int = 0

    private val displayCutoutHelper = NavBarHelper()

    /**
     * Last rotation band seen by the sensor listener. Starting at 2 matches neither stored value
     * (8 or 0), so the first landscape reading always counts as a change.
     */
    private var screenOrientation = 2

    override fun start() {
        val playerCore = playerCore ?: return
        playerCore.removeCallbacksAndMessages(this)

    }

    override fun onCreate(intent: Bundle?) {
        val activity = activity
        val xPlayerView = xPlayerView

        fullscreenContainer = xPlayerView?.rootContainer

        if (playerContainer == null) {
            playerContainer = activity?.findViewById(ResourceIds2.Ids.player_container)
        }
        SystemUiHelper.setUiVisibilityListener(activity, object : View.OnSystemUiVisibilityChangeListener {
            override fun onSystemUiVisibilityChange(visibility: Int) {
                if (activity != null) {
                    // Reacts only while both the configuration and screenMode are landscape. The
                    // update is posted 300 ms later on the container and is skipped if the
                    // container is null.
                    if (!isNotLandscapeMode(activity)) {
                        fullscreenContainer?.postDelayed(Runnable {
                            updateFullscreenPadding(activity, visibility)
                        }, 300)
                    }
                }
            }
        })
        // The eventBus getter builds a new listener on every read, so the enabled instance is kept
        // here for onDestroy to disable.
        orientationListener = eventBus.also {
            it.enable()
        }

        // Controller hide clears the insets through enterFullscreen; controller show restores them
        // through exitFullscreen2.
        subscribeEvents({ s, objects ->
            when (s) {
                "LivePlayerEventOnMediaControllerHide" -> {
                    enterFullscreen()
                }

                "LivePlayerEventOnMediaControllerShow" -> {
                    exitFullscreen2()
                }
            }
        }, "LivePlayerEventOnMediaControllerHide", "LivePlayerEventOnMediaControllerShow")
    }



    private val eventBus: OrientationEventListener
        get() = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
            private fun updateOrientation(orientation: Int): Boolean {
                val changed = screenOrientation != orientation
                screenOrientation = orientation
                return changed
            }

            // Only near-exact readings count: 86..94 degrees stores 8 and 266..274 stores 0. An
            // update is posted only when the stored value changes, so jitter within one band, or
            // readings between bands, trigger nothing.
            override fun onOrientationChanged(orientation: Int) {
                if (orientation in 86..94 && updateOrientation(8)) {
                    fullscreenContainer?.postDelayed(Runnable { activity?.let { updateFullscreenPadding(it, 0) } }, 300)
                } else if (orientation in 266..274 && updateOrientation(0)) {
                    fullscreenContainer?.postDelayed(Runnable { activity?.let { updateFullscreenPadding(it, 0) } }, 300)
                }
            }
        }

    /**
     * 根据导航栏高度更新容器的padding
     */
    private fun updateFullscreenPadding(activity: Activity, mode: Int) {
        // Measures the inset from the navigation bar. The caller's mode only reaches the 1033
        // event, not the padding itself.
        if (displayCutoutHelper.hasNavigationBar(activity)) {
            paddingRight = displayCutoutHelper.getNavigationBarHeight(activity)
        } else {
            paddingRight = 0
        }
        applyOrientationPadding(activity.requestedOrientation, paddingRight, mode)
    }

    /**
     * 非横屏播放
     */
    private fun isNotLandscapeMode(activity: Activity): Boolean {
        // True if the configuration is not landscape or screenMode is not the LANDSCAPE instance;
        // landscape handling needs both to hold.
        return Configuration.ORIENTATION_LANDSCAPE != activity.resources.configuration.orientation || screenMode !== PlayerScreenMode.LANDSCAPE
    }

    private fun exitFullscreen2() {
        val activity = activity ?: return

        if (isNotLandscapeMode(activity)) {
            return
        }

        displayCutoutHelper.setFullscreen(activity)
        if (displayCutoutHelper.hasNavigationBar(activity)) {
            BarUtils.setLightStatusBar(activity.window)
        }
        restoreLandscapeLayout(activity)
    }

    private fun enterFullscreen() {
        val activity = activity ?: return
        // Immersive and fullscreen flags are applied only in true landscape, but the width and
        // padding reset below runs in any orientation.
        if (Configuration.ORIENTATION_LANDSCAPE == activity.resources.configuration.orientation ) {
            if (screenMode === PlayerScreenMode.LANDSCAPE) {
                BarUtils.setImmersive(activity.window)
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                    displayCutoutHelper.setFullscreen(activity)
            }
        }

        fullscreenContainer?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        playerContainer?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT

        fullscreenContainer?.setPadding(0,0,0,0)
        fullscreenContainer?.requestLayout()
    }

    private fun restoreLandscapeLayout(activity: Activity) {
        if (Configuration.ORIENTATION_LANDSCAPE != activity.resources.configuration.orientation) {
            return
        }

        if (screenMode !== PlayerScreenMode.LANDSCAPE) {
            return
        }
        // With a navigation bar, the inset depends on the display type. Without one, only the
        // width is reset and any existing padding stays.
        if (displayCutoutHelper.hasNavigationBar(activity)) {
            applyNotchLayout(activity)
        } else {
            resetContainerWidth()
        }
    }

    private fun applyNotchLayout(activity: Activity) {
        val window = activity.window
        // A round-hole or cutout display takes its inset from the width difference; any other
        // display uses the navigation bar height.
        when {
            LiveDisplayCutout.isSamsungRoundHoleDisplay(window) -> {
                applyWidthWithoutNav(activity)

            }
            LiveDisplayCutout.hasDisplayCutout(window) -> {
                applyWidthWithoutNav(activity)

            }
            else -> {
                applyRightPadding(activity)
            }
        }

    }

    private fun resetContainerWidth() {
        fullscreenContainer?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        fullscreenContainer?.requestLayout()
    }

    private fun applyRightPadding(activity: Activity) {
        // Skips the update when the right padding already equals the bar height. A null container
        // always goes through, but then only the event has an effect.
        val navBarHeight = displayCutoutHelper.getNavigationBarHeight(activity)
        val paddingRigt: Int? = fullscreenContainer?.paddingRight
        if (paddingRigt == null || navBarHeight != paddingRigt) {
            applyOrientationPadding(activity.requestedOrientation, navBarHeight, 0)
        }
    }

    private fun applyWidthWithoutNav(activity: Activity) {

        val window = activity.window
        // The inset is the decor width minus the display width, e.g. 2400 - 2280 = 120 px.
        val containerWidth = window.decorView.width - ScreenUtils2.getDisplayWidth(activity)
        applyOrientationPadding(activity.requestedOrientation, containerWidth, 0)

    }

    private fun applyOrientationPadding(orientation: Int, padding: Int, mode: Int) {

        // Both sides are zeroed first, so an orientation other than the two landscape values
        // returns with the fields cleared and the container untouched.
        portraitPadding = 0
        landscapePadding = 0
        when (orientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> landscapePadding = padding
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> portraitPadding = padding
            else -> return
        }

        // LANDSCAPE puts the inset on the right and REVERSE_LANDSCAPE on the left, unless a cutout
        // forces it right. For example, REVERSE_LANDSCAPE with 120 gives (0, 0, 120, 0) instead of
        // (120, 0, 0, 0).
        if (activity?.window?.let { LiveDisplayCutout.hasDisplayCutout(it) } == true) {
            landscapePadding = padding
            portraitPadding = 0
        }

        setContainerPadding(mode, portraitPadding, topPadding, landscapePadding, bottomPadding)
    }

    private fun setContainerPadding(mode: Int, left: Int, top: Int, right: Int, bottom: Int) {
        fullscreenContainer?.setPadding(left, top, right, bottom)
        sendEvent(1033, mode, left, top, right, bottom)
        fullscreenContainer?.requestLayout()
    }

    override fun onDestroy() {
        super.onDestroy()
        orientationListener?.disable()
        orientationListener = null
    }

    override fun stop() {

    }


}
