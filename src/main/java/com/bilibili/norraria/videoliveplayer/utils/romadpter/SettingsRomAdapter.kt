/*
 * Treats the navigation bar as present only when the global setting force_fsg_nav_bar is 0 and
 * DensityUtils2 also reports a bar. The height comes straight from the system dimen, with no
 * fallback, and does not depend on that presence check.
 */
package com.bilibili.norraria.videoliveplayer.utils.romadpter

import app.player.DensityUtils2
import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.provider.Settings

class SettingsRomAdapter : RomAdapter {
    override fun hasNavigationBar(activity: Activity): Boolean {
        return isNavBarSettingEnabled(activity) && DensityUtils2.hasNavigationBar(activity)
    }

    private fun isNavBarSettingEnabled(activity: Activity): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A missing setting defaults to 0 and counts as enabled; below API 17 the setting is
            // not read.
            Settings.Global.getInt(activity.contentResolver, "force_fsg_nav_bar", 0) == 0
        } else {
            true
        }
    }

    override fun getNavigationBarHeight(activity: Activity): Int {
        val resources = Resources.getSystem()
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId != 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

}
