/*
 * Decides navigation bar presence on API 21+ from the decor's navigation bar background view. It
 * reads the bar's height from the system dimen navigation_bar_height, with DensityUtils2 as the
 * fallback. Unlike LegacyRomAdapter, it caches nothing, so each height request repeats the
 * resource lookup.
 */
package com.bilibili.norraria.videoliveplayer.utils.romadpter

import app.player.DensityUtils2
import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.support.annotation.RequiresApi
import android.view.View

class LollipopRomAdapter : RomAdapter {

    override fun hasNavigationBar(activity: Activity): Boolean {
        // API 21+ reads the decor's navigation bar background view. Older versions fall back to
        // DensityUtils2.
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
        // Elvis binds before ==, so a missing view reads as INVISIBLE and the result is false.
        return navBarBackground?.visibility ?: View.INVISIBLE == View.VISIBLE
    }

    override fun getNavigationBarHeight(activity: Activity): Int {
        // DensityUtils2 is used only when the system dimen is missing or zero.
        if (navBarHeight == 0) {
            return DensityUtils2.getNavigationBarHeight(activity)
        }
        return navBarHeight
    }

    companion object {

        /**
         * A getter, so each access calls getIdentifier again; a resourceId of 0 means the dimen
         * does not exist, and the value is then 0.
         */
        private val navBarHeight: Int
            get() {
                val resources = Resources.getSystem()
                val resourceId = resources.getIdentifier("navigation_bar_height",
                        "dimen", "android")
                return if (resourceId != 0) {
                    resources.getDimensionPixelSize(resourceId)
                } else {
                    0
                }
            }
    }


}
