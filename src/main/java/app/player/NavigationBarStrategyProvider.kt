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
        // Chosen once at construction. The first matching device check wins, so order matters when
        // a device matches several.
        return when {
            DeviceCompat2.isFsgDevice() -> FsgNavBarStrategy()
            DeviceCompat2.isRomDevice() -> NavBarRomStrategy()
            DeviceCompat2.isGestureDevice() -> GestureNavBarStrategy()
            DeviceCompat2.isDecorViewDevice() -> DecorViewNavBarStrategy()
            else -> DefaultNavigationBarStrategy()
        }
    }
}
