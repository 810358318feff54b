package app.player

import android.app.Activity
import tv.danmaku.android.log.BLog

/**
 * The page delegate that the feed's start hands ActivityBridge: it writes each page's enter and
 * exit to the app log.
 */
class LaunchStateTracker : PageLifecycleListener {

    override fun onPageShown(activity: Activity, index: Int, total: Int) {
        BLog.i(TAG, "shown: ${activity.javaClass.simpleName} $index/$total")
    }

    override fun onPageHidden(activity: Activity, index: Int, total: Int) {
        BLog.i(TAG, "hidden: ${activity.javaClass.simpleName} $index/$total")
    }

    private companion object {
        const val TAG = "LaunchStateTracker"
    }
}
