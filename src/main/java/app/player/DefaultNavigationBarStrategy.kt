/*
 * Fallback strategy: reports the bar as visible whenever NavBarUtils says the device has one.
 */
package app.player

import android.app.Activity

class DefaultNavigationBarStrategy : NavigationBarStrategy {

    override fun isNavigationBarVisible(activity: Activity): Boolean {
        return NavBarUtils.hasNavigationBar(activity)
    }

    companion object
}
