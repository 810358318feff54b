/*
 * Per-device check for whether the navigation bar is visible in an activity.
 */
package app.player

import android.app.Activity

interface NavigationBarStrategy {

    fun isNavigationBarVisible(activity: Activity): Boolean
}
