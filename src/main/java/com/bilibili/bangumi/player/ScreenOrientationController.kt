/*
 * Manages the status bar and toolbar margin of the vertical player activity as the screen
 * configuration changes. enable must be called first: it records the current aspect ratio and
 * orientation and applies the initial status bar, and while disabled the status bar methods return
 * early. handleConfigurationChange compares each new configuration with the stored one and, for a
 * portrait resize with the same orientation, defers refreshStatusBar to the next pre-draw. The
 * refresh reads the light state again; for a light bar it clears the toolbar top margin and paints
 * the bar black on older devices, otherwise it applies the status bar margin to the toolbar.
 */
package com.bilibili.bangumi.player

import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.support.annotation.ColorInt
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import app.player.BarUtils
import app.player.DeviceCompat2
import app.player.ResourceIds16
import app.player.StatusBarUtils
import app.player.StatusBarMarginHelper
import com.bilibili.bangumi.ui.page.detail.BangumiVerticalPlayerActivity

class ScreenOrientationController(private val activity: BangumiVerticalPlayerActivity) {
    private var enabled: Boolean = false
    private var aspectRatio = 0f
    private var orientation = 0

    var lightStatusBar = false
        private set

    fun enable() {
        enabled = true
        lightStatusBar = BarUtils.isLightStatusBar(activity.window)
        val resources = activity.resources
        val config = resources.configuration
        // The ratio is width over height in dp, so 360x640 gives 0.5625; a zero height stores 0
        // and avoids dividing by zero.
        aspectRatio = if (config.screenHeightDp > 0) {
            config.screenWidthDp / config.screenHeightDp.toFloat()
        } else {
            0f
        }
        orientation = config.orientation
        applyInitialStatusBar()
    }

    fun disable() {
        enabled = false
    }

    // Reports a change only when the aspect ratio changed while the orientation stayed the same
    fun handleConfigurationChange(config: Configuration?): Boolean {
        var changed = false
        if (config != null) {
            // Starts as true and is reset for an unchanged ratio, a changed orientation or a zero
            // height; going from 360x640 to 360x720 in portrait returns true and schedules a
            // refresh, while a landscape resize with the same orientation returns true without
            // one.
            changed = true
            if (config.screenHeightDp > 0) {
                val newAspectRatio = config.screenWidthDp / config.screenHeightDp.toFloat()

                if (aspectRatio != newAspectRatio && orientation == config.orientation) {
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        runAfterLayout(newAspectRatio)
                    }
                } else {
                    changed = false
                }

                // The values are stored even when false is returned, so the next call compares
                // against this configuration.
                aspectRatio = newAspectRatio
                orientation = config.orientation
            } else {
                changed = false
            }
        }

        return changed
    }

    fun runAfterLayout(aspectRatio: Float) {
        // The listener removes itself on the first pre-draw, so the refresh runs once, after the
        // new layout is measured; returning true lets that frame draw.
        activity.window?.decorView?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener{
            override fun onPreDraw(): Boolean {
                refreshStatusBar()
                activity.window?.decorView?.viewTreeObserver?.removeOnPreDrawListener(this)
                return true
            }
        })
    }

    fun setStatusBarColor(@ColorInt color: Int) {
        // Below KitKat nothing is drawn.
        if (!enabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return
        val window = activity.window
        val decorView = window.decorView as ViewGroup
        // A view with this id is reused if present, and otherwise a full-width view of status bar
        // height is added to the decor view, so repeated calls do not stack views.
        var statusBarView = activity.findViewById<View>(ResourceIds16.Id.bili_status_bar_view)

        if (statusBarView == null) {
            statusBarView = View(activity)
            statusBarView.id = ResourceIds16.Id.bili_status_bar_view
            decorView.addView(statusBarView,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(activity)))
        }
        statusBarView.setBackgroundColor(color)
        statusBarView.visibility = View.VISIBLE
    }

    private fun applyInitialStatusBar() {
        if (!enabled) return

        // From Android O, a light bar makes the window transparent and lets it draw system bar
        // backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val window = activity.window
            if (lightStatusBar) {
                BarUtils.makeWindowTransparent(window)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }

        // A dark bar pushes the toolbar below the status bar with a margin; a light bar on pre-P
        // devices that are not compat devices gets a painted black bar instead.
        if (!lightStatusBar) {
            StatusBarMarginHelper.applyStatusBarMargin(activity, activity.toolbar)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && !DeviceCompat2.isCompatDevice()) {
            val color = activity.resources.getColor(android.R.color.black)
            setStatusBarColor(color)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.window.statusBarColor = Color.BLACK
            }
        }
    }

    private fun refreshStatusBar() {
        if (!enabled) return

        // The tint is reset before the light state is read, so lightStatusBar reflects the window
        // after the reset and not the value from enable.
        BarUtils.resetWindowTint(activity.window)
        lightStatusBar = BarUtils.isLightStatusBar(activity.window)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val window = activity.window
            if (lightStatusBar) {
                BarUtils.makeWindowTransparent(window)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            } else {
                // Unlike the initial setup, the dark case restores window flags, which undoes a
                // transparency applied earlier for a light bar.
                BarUtils.restoreWindowFlags(window)
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
        if (lightStatusBar) {
            // A toolbar margin applied while the bar was dark is zeroed when the bar turns light.
            clearToolbarTopMargin()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && !DeviceCompat2.isCompatDevice()) {
                val color = activity.resources.getColor(android.R.color.black)
                setStatusBarColor(color)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.window.statusBarColor = Color.BLACK
                }
            }
        } else {
            StatusBarMarginHelper.applyStatusBarMargin(activity, activity.toolbar)
        }
    }

    private fun clearToolbarTopMargin() {
        val toolbar = activity.toolbar
        if (toolbar != null) {
            val layoutParams = toolbar.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                @Suppress("NAME_SHADOWING")
                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                // Only a positive top margin is reset, and the change is made in place on the
                // toolbar's own layout params.
                if (layoutParams.topMargin > 0) {
                    layoutParams.topMargin = 0
                }
            }
        }
    }
}
