/*
 * Exposes one JavaScript method under the handler name BiliJsBridgeHotWeekly. A page call to
 * openNotificationSettingAlert is passed to the bridge host, and a fixed reply goes back when the
 * page gave a callback.
 */
package com.bilibili.pegasus.web

import android.text.TextUtils
import app.player.JsBridgeHandler
import com.alibaba.fastjson.JSONObject

class HotWeeklyJsBridge(host: HotWeeklyBridgeHost?) : JsBridgeHandler<HotWeeklyBridgeHost?>(host) {
    override fun getMethodNames(): Array<String> {
        // Only this method name is handled. handleMethod ignores any other name.
        return arrayOf<String>("openNotificationSettingAlert")
    }

    override fun handleMethod(method: String, params: JSONObject?, callback: String?) {
        if (method == "openNotificationSettingAlert") {
            handleAlertRequest(params, callback)
        }
    }

    private fun handleAlertRequest(params: JSONObject?, callback: String?) {
        val host = delegate
        host?.openNotificationSettings(params)
        // The reply is code 0 with an empty message whether or not the host opened anything. It is
        // skipped for a null or empty callback.
        if (!TextUtils.isEmpty(callback)) {
            val ret = JSONObject()
            ret.put("code", 0)
            ret.put("message", "")
            sendCallback(callback, ret)
        }
    }

    override fun getHandlerName(): String {
        return "BiliJsBridgeHotWeekly"
    }
}
