/*
 * Tracks an Activity for the share host. isAlive returns true when the activity is null or
 * finishing. onPageReady drops the reference, so isAlive stays true after that.
 */
package tv.danmaku.biliplayer.features.web

import android.app.Activity
import app.player.ShareContentHandler

class ActivityGuard(private var activity: Activity?) : ShareContentHandler.ShareContentHost {
    override fun isAlive(): Boolean {
        return activity == null || activity!!.isFinishing
    }

    override fun notifyWindowShown(arg1: String?, arg2: String?) {
        // Empty
    }

    override fun notifyContentSet(arg1: String?, arg2: String?) {
        // Empty
    }

    override fun onPageReady() {
        activity = null
    }
}
