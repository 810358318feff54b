/*
 * Registers a single bridge method and, when the page calls it, posts the delegate's
 * onVipLevelUpdated through HandlerFactory; no parameters are read and no callback is sent.
 */
package com.norraria.norraria.liveweb.callhandler

import android.support.annotation.UiThread
import app.player.HandlerFactory
import app.player.JsHost
import com.alibaba.fastjson.JSONObject
import com.bilibili.common.webview.js.JsBridgeModule
import com.bilibili.common.webview.js.JsBridgeModuleFactory

class VipLevelCallHandler(behavior: VipLevelBehavior) : LiveBridgeCallHandlerBase<VipLevelCallHandler.VipLevelBehavior>(behavior) {

    /**
     * Uses the same constant as handleMethod, so the registered name and the dispatched name
     * cannot drift apart.
     */
    override fun getMethodNames(): Array<String> = arrayOf(JS_METHOD_UPDATE_VIP_LEVEL)

    override fun handleMethod(method: String, params: JSONObject?, callbackId: String?) {
        super.handleMethod(method, params, callbackId)
        when (method) {
            JS_METHOD_UPDATE_VIP_LEVEL -> notifyVipLevelUpdate()
        }
    }

    private fun notifyVipLevelUpdate() {
        // The delegate is read inside the posted block, so if it is null when the block runs, the
        // post does nothing.
        HandlerFactory.post(0) { delegate?.onVipLevelUpdated() }
    }


    class VipLevelHandlerFactory(private val behavior: VipLevelBehavior) : JsBridgeModuleFactory {
        override fun createModule(): JsBridgeModule? {
            return VipLevelCallHandler(behavior)
        }
    }

    interface VipLevelBehavior : JsHost {

        @UiThread
        fun onVipLevelUpdated()
    }


    companion object {
        private const val JS_METHOD_UPDATE_VIP_LEVEL = "udpateVIPLevel"
    }
}
