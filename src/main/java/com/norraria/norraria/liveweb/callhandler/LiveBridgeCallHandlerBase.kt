/*
 * Base for the live web JS bridge handlers: every call is logged with its method, data and
 * callbackId, then the shared acknowledgement runs before the subclass's own handling.
 */
package com.norraria.norraria.liveweb.callhandler

import android.support.annotation.CallSuper
import app.player.JsBridgeLegacyHandler
import app.player.JsHost
import com.alibaba.fastjson.JSONObject
import tv.danmaku.android.log.BLog

abstract class LiveBridgeCallHandlerBase<T : JsHost>(behavior: T) : JsBridgeLegacyHandler<T>(behavior) {

    /**
     * Subclasses must call this. It acknowledges callbackId only for methods in
     * getMethodNames, and does nothing when callbackId is null.
     */
    @CallSuper
    override fun handleMethod(method: String, data: JSONObject?, callbackId: String?) {
        BLog.i("LiveBridgeCallHandlerBase", "invokeNative(method: $method, data: $data, callbackId: $callbackId)")
        if (callbackId != null) {
            // 当数据有效并且功能存在的话就触发
            if (getMethodNames().indexOf(method) >= 0) {
                invokeCallback(
                    callbackId)
                BLog.i("LiveBridgeCallHandlerBase", "invokeNative(method: $method) success")
            }
        }
    }

    override fun getLogTag(): String {
        // Uses the runtime subclass's simple name, so each concrete handler logs under its own
        // name rather than this base class.
        return javaClass.simpleName
    }
}
