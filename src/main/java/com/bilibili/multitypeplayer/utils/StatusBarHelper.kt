/*
 * Keeps the status bar of a MultiTypePlayerActivity and its toolbar margin in line with the
 * window's light-status-bar state. enable turns the helper on and applies the state at once;
 * onSizeChanged re-applies it before the next draw after each real size change; disable makes
 * later applies and color changes no-ops. Applying the state either clears the toolbar's top
 * margin and may paint a black status bar view, or lets ImmersiveStatusBar add the top margin.
 */
package com.bilibili.multitypeplayer.utils

import android.os.Build
import android.support.annotation.ColorInt
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import app.player.BarUtils
import app.player.DeviceCompat2
import app.player.R
import app.player.StatusBarUtils
import tv.danmaku.bili.ui.video.StatusBarUtils as ImmersiveStatusBar
import com.bilibili.multitypeplayer.ui.playpage.MultiTypePlayerActivity

/**
 * 状态栏相关操作
 */
class StatusBarHelper(private var activity: MultiTypePlayerActivity) {
    private var statusBarEnabled = false
    private var lightStatusBar = false
    private var lastWidth = 0
    private var lastHeight = 0

    fun isLightStatusBar(): Boolean {
        return lightStatusBar
    }

    fun enable() {
        statusBarEnabled = true
        lightStatusBar = BarUtils.isLightStatusBar(activity.window)
        applyStatusBar(false)
    }

    fun disable() {
        statusBarEnabled = false
    }

    fun onSizeChanged(width: Int, height: Int) {
        // Repeated reports of the same size are ignored; since both fields start at 0, a first
        // report of 0 by 0 is ignored too.
        if (lastWidth != width || lastHeight != height) {
            lastWidth = width
            lastHeight = height
            // The listener runs once: it refreshes the bars before the next draw, removes itself,
            // and returns true so that draw goes ahead.
            activity.window?.decorView?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    applyStatusBar(true)
                    activity.window?.decorView?.viewTreeObserver?.removeOnPreDrawListener(this)
                    return true
                }
            })
        }
    }

    fun setStatusBarColor(@ColorInt color: Int) {
        if (!statusBarEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        val window = activity.window
        val mAppDecorView = window.decorView as ViewGroup
        // The bar view is looked up by id first, so repeated calls recolor one view instead of
        // adding another to the decor view.
        var statusBarView = activity.findViewById<View>(R.id.bili_status_bar_view)
        if (statusBarView == null) {
            statusBarView = View(activity)
            statusBarView.id = R.id.bili_status_bar_view
            val statusBarViewParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(activity))
            mAppDecorView.addView(statusBarView, statusBarViewParams)
        }
        statusBarView.setBackgroundColor(color)
        statusBarView.visibility = View.VISIBLE
    }

    private fun applyStatusBar(adjustMode: Boolean) {
        if (!statusBarEnabled) {
            return
        }
        // Refreshing first means the lightStatusBar read below sees the refreshed window state.
        if (adjustMode) {
            BarUtils.refresh(activity.window)
        }
        lightStatusBar = BarUtils.isLightStatusBar(activity.window)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val window = activity.window
            if (lightStatusBar) {
                BarUtils.setLightStatusBar(window)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            } else {
                BarUtils.clearLightStatusBar(window)
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
        if (lightStatusBar) {
            resetToolbarMargin()
            // The black backing view is added only below Android P and on devices that
            // DeviceCompat2 does not mark as compatible.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && !DeviceCompat2.isCompatDevice()) {
                setStatusBarColor(activity.resources.getColor(android.R.color.black))
            }
        } else {
            ImmersiveStatusBar.applyTopMarginToView(activity, activity.getToolbar())
        }
    }

    private fun resetToolbarMargin() {
        val toolbarView = activity.getToolbar()
        if (toolbarView != null) {
            val layoutParams = toolbarView.layoutParams
            // Only a positive top margin is cleared; reassigning layoutParams makes the toolbar
            // lay out again.
            if (layoutParams is ViewGroup.MarginLayoutParams &&
                    layoutParams.topMargin > 0) {
                layoutParams.topMargin = 0
                toolbarView.layoutParams = layoutParams
            }
        }
    }
}
