/*
 * Both callbacks receive the activity together with an index and a total.
 */
package app.player

import android.app.Activity

// Activity 页面显示、隐藏时的回调
interface PageLifecycleListener {
    fun onPageShown(activity: Activity, index: Int, total: Int)
    fun onPageHidden(activity: Activity, index: Int, total: Int)
}
