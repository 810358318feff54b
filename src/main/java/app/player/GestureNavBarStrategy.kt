package app.player

import android.app.Activity
import android.provider.Settings

class GestureNavBarStrategy : NavigationBarStrategy {

    override fun isNavigationBarVisible(activity: Activity): Boolean {
        // Gesture mode hides the bar; an absent setting counts as off.
        return Settings.Secure.getInt(activity.contentResolver, "navigation_gesture_on", 0) == 0 && NavBarUtils.hasNavigationBar(activity)
    }

    companion object
}
