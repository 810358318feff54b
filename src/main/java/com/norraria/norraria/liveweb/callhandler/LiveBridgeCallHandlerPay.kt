/*
 * Exposes two payment bridge methods, startPay and openCashier, and sends their outcomes back to
 * the page. Each reads a payInfo string plus success and fail callback ids, defers the delegate
 * call through HandlerFactory, and gives the delegate a callback object that picks which id to
 * answer. startPay answers success with no payload and failure with a serialized PayErrorInfo.
 * openCashier answers either way with a code and message object.
 */
package com.norraria.norraria.liveweb.callhandler

import android.support.annotation.Keep
import android.support.annotation.UiThread
import android.support.annotation.WorkerThread
import app.player.HandlerFactory
import app.player.JsHost
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.common.webview.js.JsBridgeModule
import com.bilibili.common.webview.js.JsBridgeModuleFactory

class LiveBridgeCallHandlerPay(delegate: PayBehavior)
    : LiveBridgeCallHandlerBase<LiveBridgeCallHandlerPay.PayBehavior>(delegate) {

    /**
     * Each createModule call wraps the same PayBehavior in a new handler.
     */
    class LiveBridgePayHandlerFactory(private val behavior: PayBehavior) : JsBridgeModuleFactory{
        override fun createModule(): JsBridgeModule? {
            return LiveBridgeCallHandlerPay(behavior)
        }

    }

    override fun getMethodNames(): Array<out String> {
        return arrayOf("startPay", "openCashier")
    }

    override fun handleMethod(method: String, json: JSONObject?, cb: String?) {
        super.handleMethod(method, json, cb)

        when (method) {
            "startPay" -> startPay(json)
            "openCashier" -> openCashier(json)
        }
    }

    private fun startPay(json: JSONObject?) {
        if (json == null) {
            return
        }
        // Missing ids read as 0; without payInfo nothing is launched and neither callback fires.
        val successCallbackId = json.getIntValue("successCallbackId")
        val failCallbackId = json.getIntValue("failCallbackId")
        val paramStr = json.getString("payInfo")
        if (paramStr != null) {
            launchPay(paramStr, successCallbackId, failCallbackId)
        }
    }

    private fun launchPay(payInfo: String, successCallbackId: Int, failCallbackId: Int) {
        HandlerFactory.post(0, Runnable {
            // The callback captures both ids, so each result the delegate reports goes to the
            // matching page callback.
            delegate?.startPayWithCallback(payInfo, object : PayResultCallback {
                override fun onSuccess() {
                    sendCallback(successCallbackId)
                }

                override fun onFailure(error: Int, msg: String) {
                    val payError = PayErrorInfo()
                    payError.errorCode = error
                    payError.errorMsg = msg
                    sendCallback(failCallbackId, JSON.toJSONString(payError))
                }
            })
        })
    }

    private fun openCashier(json: JSONObject?) {
        if (json == null) {
            return
        }
        // Unlike startPay, a missing payInfo does not stop the call; the delegate receives an
        // empty string instead.
        val payInfo = json.getString("payInfo") ?: ""
        val successCallbackId = json.getIntValue("successCallbackId")
        val failCallbackId = json.getIntValue("failCallbackId")
        HandlerFactory.post(0, Runnable {
            delegate?.openCashierWithCallback(payInfo, object : CashierResultCallback {
                override fun onCashierSuccess(errorCode: Int, message: String) {
                    sendResult(successCallbackId, errorCode, message)
                }

                override fun onCashierFailure(errorCode: Int, message: String) {
                    sendResult(failCallbackId, errorCode, message)
                }
            })
        })
    }

    /**
     * Builds the shared result shape; for example, code 0 with message ok becomes
     * {"code":0,"message":"ok"}, sent as a JSONObject rather than a string.
     */
    private fun sendResult(callbackId: Int, errorCode: Int, message: String) {
        val json = JSONObject().apply {
            put("code", errorCode)
            put("message", message)
        }
        sendCallback(callbackId, json)
    }

    /**
     * The thread annotations differ: startPayWithCallback is marked WorkerThread, and
     * openCashierWithCallback is marked UiThread.
     */
    interface PayBehavior : JsHost {
        @WorkerThread
        fun startPayWithCallback(payInfo: String, callback: PayResultCallback)

        @UiThread
        fun openCashierWithCallback(payInfo: String, callback: CashierResultCallback)
    }

    interface CashierResultCallback {
        fun onCashierSuccess(code: Int, msg: String)
        fun onCashierFailure(code: Int, msg: String)
    }

    interface PayResultCallback {

        /**
         * 支付成功
         */
        fun onSuccess()

        /**
         * 支付失败
         *
         * @param errorCode 错误code
         * @param msg       异常msg，仅作为信息提示使用
         */
        fun onFailure(errorCode: Int, msg: String)
    }

    /**
     * Serialized with the keys code and message, the same shape that openCashier sends.
     */
    @Keep
    private class PayErrorInfo {

        @JSONField(name = "code")
        var errorCode: Int = 0

        @JSONField(name = "message")
        var errorMsg: String? = null

    }

}
