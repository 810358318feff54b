/*
 * Sets window system UI flags for immersive and fullscreen layouts, measures the navigation bar
 * and adds a status-bar background view. Each flag setter assigns decorView.systemUiVisibility
 * outright, so the last call wins and flags set elsewhere are cleared. The functions share no
 * state, and setStatusBarColor finds its one view again by id inside the container.
 */
@file:JvmName("ImmersiveModeUtils")

package com.bilibili.bilibililive.ui.livestreaming.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.support.annotation.ColorInt
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import app.player.ErrorReporter2
import app.player.ResourceIds16
import app.player.StatusBarUtils

fun setImmersiveMode(window: Window) {
    val level: Int
    // From KITKAT, IMMERSIVE keeps the navigation bar hidden while the user interacts, until an
    // edge swipe; earlier levels get only the plain hide flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        level = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    } else {
        level = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }
    setSystemUiFlags(window, level)
}

fun setSystemUiFlags(window: Window, flags: Int){
    window.decorView.systemUiVisibility = flags
}

fun setSystemUiVisibilityListener(window: Window, listener: View.OnSystemUiVisibilityChangeListener) {
    window.decorView.findViewById<View>(android.R.id.content)
            .setOnSystemUiVisibilityChangeListener(listener)
}

fun getNavBarHeight(activity: Activity): Int {
    var height = 0
    val resources = activity.resources
    val metrics = resources.displayMetrics
    val outSize = Rect()
    activity.window.decorView.getGlobalVisibleRect(outSize)
    // When the visible bottom equals the usable height, any width past widthPixels is taken as the
    // bar, e.g. right 1920 - widthPixels 1794 = 126.
    if (metrics.heightPixels == outSize.bottom) {
        height = outSize.right - metrics.widthPixels
    }
    if (height == 0) {
        val display = (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        try {
            val mGetRawW = Class.forName("android.view.Display")
                    .getMethod("getRealMetrics", DisplayMetrics::class.java)
            // getRealMetrics fills realMetrics with full-screen sizes, so the bar height is the
            // real height minus the usable height, for example 2340 - 2214 = 126. It stays 0 if
            // reflection fails.
            val realMetrics = DisplayMetrics()
            mGetRawW.invoke(display, realMetrics)
            height = realMetrics.heightPixels - display.height
        } catch (e: Exception) {
            ErrorReporter2.report(e)
        }

    }

    return height
}

fun setLayoutFullscreen(window: Window) {
    var level: Int
    // Below JELLY_BEAN the layout flags are left out and only the navigation bar is hidden.
    level = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    } else {
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    // Sticky immersion lets swiped-in bars hide again by themselves; older levels fall back to
    // LOW_PROFILE.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        level = level or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    } else {
        level = level or View.SYSTEM_UI_FLAG_LOW_PROFILE
    }

    window.decorView.systemUiVisibility = level
}

fun setStatusBarColor(container: ViewGroup, @ColorInt color: Int, visible: Boolean) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return
    // Looked up by id so repeated calls recolor one view instead of adding another; below KITKAT
    // nothing happens at all.
    var statusBarBg: View? = container.findViewById<View>(ResourceIds16.Id.bili_status_bar_view)
    if (statusBarBg == null) {
        statusBarBg = View(container.context)
        statusBarBg.id = ResourceIds16.Id.bili_status_bar_view
        val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                StatusBarUtils.getStatusBarHeight(container.context))
        // Index 0 makes it the container's first child, full width and as tall as
        // StatusBarUtils.getStatusBarHeight reports.
        container.addView(statusBarBg, 0, layoutParams)
    }
    statusBarBg.setBackgroundColor(color)
    statusBarBg.visibility = if (!visible) View.GONE else View.VISIBLE
}
