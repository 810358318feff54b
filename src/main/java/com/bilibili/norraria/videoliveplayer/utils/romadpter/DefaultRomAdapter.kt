/*
 * Reports navigation bar presence through DensityUtils2 and reads its height from the system dimen
 * navigation_bar_height, falling back to DensityUtils2 when that dimen yields 0.
 */
package com.bilibili.norraria.videoliveplayer.utils.romadpter

import app.player.DensityUtils2
import android.app.Activity
import android.content.res.Resources

class DefaultRomAdapter : RomAdapter {
    override fun hasNavigationBar(activity: Activity): Boolean {
        return DensityUtils2.hasNavigationBar(activity)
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
         * A getter, not a stored value, so each read repeats the lookup; getNavigationBarHeight
         * reads it twice when the height is nonzero.
         */
        private val navBarHeight: Int
            get() {
                val resources = Resources.getSystem()
                val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
                return if (resourceId != 0) {
                    resources.getDimensionPixelSize(resourceId)
                } else {
                    0
                }
            }
    }

}
