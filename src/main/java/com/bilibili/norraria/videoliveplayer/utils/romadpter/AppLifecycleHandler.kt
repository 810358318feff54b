package com.bilibili.norraria.videoliveplayer.utils.romadpter

import android.app.Activity
import android.provider.Settings
import app.player.DensityUtils2

/** The navigation bar on a ROM whose gesture navigation (its secure setting) hides the bar. */
class AppLifecycleHandler : RomAdapter {

    override fun hasNavigationBar(activity: Activity): Boolean {
        // An absent setting counts as gestures off.
        return Settings.Secure.getInt(activity.contentResolver, "navigation_gesture_on", 0) == 0 &&
                DensityUtils2.hasNavigationBar(activity)
    }

    override fun getNavigationBarHeight(activity: Activity): Int = DensityUtils2.getNavigationBarHeight(activity)
}
