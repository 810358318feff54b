/*
 * Picks one strategy at construction from the device checks and delegates every query to it.
 */
package app.player

import android.app.Activity

class NavigationBarStrategyProvider : NavigationBarStrategy {

    private val strategy: NavigationBarStrategy

    init {
        this.strategy = createStrategy()
    }

    override fun isNavigationBarVisible(activity: Activity): Boolean {
        return this.strategy.isNavigationBarVisible(activity)
    }

    private fun createStrategy(): NavigationBarStrategy {
        // Checks run in this order and the first match wins, so a device matching several checks
        // gets the earliest one.
        return when {
            DeviceCompat2.isSettingsRom() -> FsgNavBarStrategy()
            DeviceCompat2.isLegacyRom() -> NavBarRomStrategy()
            DeviceCompat2.isLifecycleHandlerRom() -> GestureNavBarStrategy()
            DeviceCompat2.isSamsung() -> DecorViewNavBarStrategy()
            else -> DefaultNavigationBarStrategy()
        }
    }
}
