/*
 * Decides whether the navigation bar is visible. On API 21 and up it checks the decor view's
 * navigationBarBackground child. On older versions it asks NavBarUtils, which reads the device
 * configuration.
 */
package app.player

import android.app.Activity
import android.os.Build
import android.support.annotation.RequiresApi
import android.view.View

/**
 * 根据 DecorView 中导航栏背景视图的可见性判断导航栏是否显示
 */
class DecorViewNavBarStrategy : NavigationBarStrategy {

    override fun isNavigationBarVisible(activity: Activity): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isNavigationBarViewVisible(activity)
        } else NavBarUtils.hasNavigationBar(activity)
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private fun isNavigationBarViewVisible(activity: Activity): Boolean {
        val window = activity.window
        val navigationBarBackground = window.decorView.findViewById<View>(android.R.id.navigationBarBackground)
        // A missing background view counts as not visible, so the result is false.
        val visibility = navigationBarBackground?.visibility ?: View.INVISIBLE
        return visibility == View.VISIBLE
    }

    companion object
}
