/*
 * Holds a nullable reference to the hot weekly web activity and, when the page asks, opens the
 * system notification settings route through the global router, passing on the page's show_from
 * and show_message values. After onPageReady clears the reference, later requests do nothing.
 */
package com.bilibili.pegasus.web

import app.player.JsHost
import com.alibaba.fastjson.JSONObject
import com.bilibili.lib.router.Router

class HotWeeklyBridgeHost(activity: HotWeeklyWebActivity?) : JsHost {
    private var activity: HotWeeklyWebActivity?

    init {
        this.activity = activity
    }

    // True once the activity is gone or finishing.
    override fun isAlive(): Boolean {
        return activity == null || activity!!.isFinishing()
    }

    // Releases the activity reference.
    override fun onPageReady() {
        activity = null
    }

    fun openNotificationSettings(params: JSONObject?) {
        val host = activity
        // The field is copied first so the check and the router call use the same activity. The
        // route opens only when that activity is set and not finishing and params is present.
        if (!isAlive() && host != null && params != null) {
            val showFrom = params.getString("show_from")
            val showMessage = params.getString("show_message")
            Router.getGlobal().withContext(host)
                .withExtra("show_from", showFrom)
                .withExtra("show_message", showMessage)
                .open("action://main/sys-setting/notification/setting/")
        }
    }
}
