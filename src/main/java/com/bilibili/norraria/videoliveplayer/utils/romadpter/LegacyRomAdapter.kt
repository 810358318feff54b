/*
 * Detects the navigation bar on API 21+ by whether the decor's navigation bar background view is
 * visible. It measures the bar's height in two ways, tried in turn. The result lives in the
 * companion object, so every instance shares it. A result of 0 is never kept, so the measurement
 * runs again on the next call.
 */
package com.bilibili.norraria.videoliveplayer.utils.romadpter

import app.player.DensityUtils2
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import app.player.ErrorReporter2

class LegacyRomAdapter : RomAdapter {

    companion object {
        /**
         * 0 means not yet measured; once nonzero, this value is returned for all later calls.
         */
        private var cachedNavBarHeight = 0
    }

    override fun hasNavigationBar(activity: Activity): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hasNavigationBarView(activity)
        } else {
            DensityUtils2.hasNavigationBar(activity)
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun hasNavigationBarView(activity: Activity): Boolean {
        val navBarBackground = activity.window.decorView
                .findViewById<View>(android.R.id.navigationBarBackground)
        // Elvis binds before ==, so a missing view counts as INVISIBLE and the result is false.
        return navBarBackground?.visibility ?: View.INVISIBLE == View.VISIBLE
    }

    override fun getNavigationBarHeight(activity: Activity): Int {
        if (cachedNavBarHeight != 0) {
            return cachedNavBarHeight
        }
        val dm = activity.resources.displayMetrics
        val rect = Rect()
        activity.window.decorView.getGlobalVisibleRect(rect)

        // The height is taken from the right edge only when the decor's visible bottom equals the
        // display height. For example, right 2466 minus width 2340 gives 126.
        if (dm.heightPixels == rect.bottom) {
            cachedNavBarHeight = rect.right - dm.widthPixels
        }
        if (cachedNavBarHeight == 0) {
            val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay

            try {
                // Real screen height minus the usable display height
                val c = Class.forName("android.view.Display")
                val method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
                // Fills realDm with the real full-screen size. The result is real height minus
                // usable height, for example 2340 - 2214 = 126.
                val realDm = DisplayMetrics()
                method.invoke(display, realDm)
                cachedNavBarHeight = realDm.heightPixels - display.height
            } catch (e: Exception) {
                // On failure the height stays 0, so the next call measures again.
                ErrorReporter2.report(e)
            }
        }
        return cachedNavBarHeight
    }
}
