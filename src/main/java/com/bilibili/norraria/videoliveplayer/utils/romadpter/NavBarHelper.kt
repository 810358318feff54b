/*
 * Chooses one RomAdapter at construction from DeviceCompat2's device checks and forwards both
 * RomAdapter calls to it. setFullscreen only adds the fullscreen window flag and does not use the
 * adapter.
 */
package com.bilibili.norraria.videoliveplayer.utils.romadpter

import android.app.Activity
import android.view.WindowManager
import app.player.DeviceCompat2

class NavBarHelper : RomAdapter {

    private val adapter: RomAdapter = createAdapter()

    fun setFullscreen(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun hasNavigationBar(activity: Activity): Boolean {
        return adapter.hasNavigationBar(activity)
    }

    override fun getNavigationBarHeight(activity: Activity): Int {
        return adapter.getNavigationBarHeight(activity)
    }

    private fun createAdapter(): RomAdapter {
        // Checks run in this order and the first match wins, so a device that passes several
        // checks gets the earliest adapter.
        return when {
            DeviceCompat2.isSettingsRom() -> SettingsRomAdapter()
            DeviceCompat2.isLegacyRom() -> LegacyRomAdapter()
            DeviceCompat2.isLifecycleHandlerRom() -> AppLifecycleHandler()
            DeviceCompat2.isSamsung() -> LollipopRomAdapter()
            else -> DefaultRomAdapter()
        }
    }
}
