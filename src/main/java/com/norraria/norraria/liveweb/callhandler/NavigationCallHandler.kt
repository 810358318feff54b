/*
 * Exposes three JavaScript bridge methods that navigate the host: forward opens a full or half
 * page, and back and closeWindow step away, each handed to the NavigationBehavior delegate through
 * HandlerFactory.post. The success callback id from the last forward call is kept in
 * successCallbackId. For full pages, a nonzero id makes the page open with request code 85. When
 * the host later delivers onActivityResult through dispatchEvent, a first argument of 85 fires
 * that stored callback; half pages instead fire it from their own close callback.
 */
package com.norraria.norraria.liveweb.callhandler

import android.support.annotation.UiThread
import app.player.HandlerFactory
import app.player.JsHost
import com.alibaba.fastjson.JSONObject
import com.bilibili.common.webview.js.JsBridgeModule
import com.bilibili.common.webview.js.JsBridgeModuleFactory
import com.bilibili.common.webview.js.JsEventReceiver
import tv.danmaku.android.log.BLog

class NavigationCallHandler(behavior: NavigationBehavior) : LiveBridgeCallHandlerBase<NavigationCallHandler.NavigationBehavior>(behavior), JsEventReceiver {
    /**
     * Overwritten by every forward call, so only the most recent page's callback can fire; 0 means
     * none was requested.
     */
    private var successCallbackId: Int = 0

    private val hasSuccessCallbackId: Boolean
        get() = successCallbackId > 0

    override fun getMethodNames(): Array<String> = arrayOf("forward", "back", "closeWindow")

    /**
     * Only onActivityResult is handled; returning false for everything else leaves the event
     * unclaimed.
     */
    override fun dispatchEvent(methodName: String, vararg args: Any?): Boolean {
        when (methodName) {
            "onActivityResult" -> return handleActivityResult(args)
            else -> {
            }
        }

        return false
    }

    override fun handleMethod(method: String, params: JSONObject?, callbackId: String?) {
        super.handleMethod(method, params, callbackId)
        when (method) {
            JS_METHOD_OPEN_PAGE -> openPage(params)
            JS_METHOD_GO_BACK -> goBack()
            JS_METHOD_CLOSE_WINDOW -> closeWindow()

            else -> {
            }
        }
    }

    private fun openPage(params: JSONObject?) {
        if (params != null) {
            val topage = params.getString("topage") ?: ""
            val type = params.getString("type")
            // getIntValue yields 0 when the key is absent, which leaves hasSuccessCallbackId false
            // and the request code 0.
            successCallbackId = params.getIntValue("successCallbackId")
            val isH5 = type == "h5"
            HandlerFactory.post(0, OpenPageTask(type, topage, isH5))
        }
    }

    private fun goBack() {
        HandlerFactory.post(0) { delegate?.goBack() }
    }

    private fun closeWindow() {
        HandlerFactory.post(0) { delegate?.closeWindow() }
    }

    /**
     * Accepts two or three arguments; a first value that is not an Int throws, is logged, and
     * gives false. For example, args (85, x) with successCallbackId 7 sends callback 7 and returns
     * true.
     */
    private fun handleActivityResult(os: Array<out Any?>?): Boolean {
        if (os != null && (os.size == 2 || os.size == 3)) {
            try {
                val resultCode = os[0] as Int
                if (resultCode == 85 && successCallbackId > 0) {
                    sendCallback(successCallbackId)
                    return true
                }
            } catch (e: Exception) {
                BLog.d(logTag, e.message.toString())
            }

        }

        return false
    }


    internal inner class OpenPageTask(private val type: String?, private val page: String, private val isH5: Boolean) : Runnable {
        override fun run() {
            if (type == TYPE_HALF_PAGE) {
                // The lambda reads successCallbackId when the half page invokes it, so a later
                // forward call in between changes which id is sent.
                delegate?.openHalfPage(page) { sendCallback(successCallbackId) }
            } else {
                // 0x55 (85) is the code answered later through onActivityResult
                val requestCode = if (hasSuccessCallbackId) 0x55 else 0
                delegate?.openPage(page, isH5, requestCode)
            }
        }
    }


    class NavigationHandlerFactory(private val behavior: NavigationBehavior) : JsBridgeModuleFactory {
        override fun createModule(): JsBridgeModule {
            return NavigationCallHandler(behavior)
        }
    }

    interface NavigationBehavior : JsHost {


        @UiThread
        fun openPage(page: String, isH5: Boolean, requestCode: Int)

        fun openHalfPage(page: String, callBack: () -> Unit)

        @UiThread
        fun goBack()

        fun closeWindow()
    }

    companion object {

        private const val JS_METHOD_OPEN_PAGE = "forward"
        private const val JS_METHOD_GO_BACK = "back"
        private const val JS_METHOD_CLOSE_WINDOW = "closeWindow"

        private const val TYPE_HALF_PAGE = "half"
    }
}
