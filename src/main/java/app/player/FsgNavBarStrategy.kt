package app.player

import android.app.Activity
import android.os.Build
import android.provider.Settings

class FsgNavBarStrategy : NavigationBarStrategy {

    override fun isNavigationBarVisible(activity: Activity): Boolean {
        return isFsgNavBarNotForced(activity) && NavBarUtils.hasNavigationBar(activity)
    }

    /**
     * fsg手势开关: API 17 以下, 或 force_fsg_nav_bar 为 0 时返回 true
     */
    private fun isFsgNavBarNotForced(activity: Activity): Boolean {
        // Settings.Global needs API 17, so older devices skip the check. A missing setting counts
        // as 0.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || Settings.Global.getInt(activity.contentResolver, "force_fsg_nav_bar", 0) == 0
    }

    companion object
}
