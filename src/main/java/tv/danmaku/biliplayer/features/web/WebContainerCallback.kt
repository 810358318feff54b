/*
 * Gives the web container the owning Activity's state, a close action and extra info. onPageReady
 * drops all three references. After that, isAlive returns true, close does nothing and getExtras
 * returns null.
 */
package tv.danmaku.biliplayer.features.web

import android.app.Activity
import app.player.GlobalCallHandler
import com.alibaba.fastjson.JSONObject
import com.bilibili.lib.biliweb.MainsiteContainerCallbackV2

class WebContainerCallback(private var activity: Activity?, private var adapter: WebViewAdapter?,
                                   private var callback: MainsiteContainerCallbackV2.ExtraInfoSupplierV2?) : GlobalCallHandler.GlobalHost {

    override fun isAlive(): Boolean {
        // True when the activity is null or finishing, or when no extra-info supplier is held.
        return activity == null || activity!!.isFinishing || callback == null
    }

    override fun close() {
        adapter?.dismiss()
    }

    override fun onPageReady() {
        activity = null
        callback = null
        adapter = null
    }

    override fun getExtras(): JSONObject? {
        // Null when no supplier was given or it has been cleared.
        return callback?.provide()
    }

    override fun getContainerName(): String {
        return "mainsite web container 1.0"
    }
}
