package app.player

import android.app.Activity
import android.provider.Settings

/**
 * The navigation bar of a ROM that lets the user hide it (its global setting navigationbar_is_min):
 * shown while the setting is off and the device has the bar.
 */
class NavBarRomStrategy : NavigationBarStrategy {

    override fun isNavigationBarVisible(activity: Activity): Boolean {
        return Settings.Global.getInt(activity.contentResolver, "navigationbar_is_min", 0) == 0 && NavBarUtils.hasNavigationBar(activity)
    }
}
