/*
 * Exposes one bridge method, getEssential, through which the page reads app and display details.
 * The handler reads successCallbackId from the request and defers the delegate call through
 * HandlerFactory. It then serializes the returned EssentialInfo to JSON and sends it to that
 * callback. LiveInfoHandlerFactory builds a new handler around the same delegate each time a
 * module is created.
 */
package com.norraria.norraria.liveweb.callhandler

import android.support.annotation.Keep
import android.support.annotation.UiThread
import app.player.HandlerFactory
import app.player.JsHost
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.common.webview.js.JsBridgeModule
import com.bilibili.common.webview.js.JsBridgeModuleFactory
import com.bilibili.lib.bilipay.BiliPay

class LiveBridgeCallHandlerInfo(delegate: LiveInfoBehavior) : LiveBridgeCallHandlerBase<LiveBridgeCallHandlerInfo.LiveInfoBehavior>(delegate) {

    override fun getMethodNames(): Array<out String> {
        return arrayOf("getEssential")
    }

    override fun handleMethod(method: String, json: JSONObject?, cb: String?) {
        // Base handling runs first, then the method name is dispatched; any name not listed does
        // nothing here.
        super.handleMethod(method, json, cb)

        when (method) {
            "getEssential" -> getEssential(json)
        }
    }

    private fun getEssential(json: JSONObject?) {
        // A request without a JSON body gets no reply; a missing successCallbackId reads as 0.
        if (json == null) return
        val successCallbackId = json.getIntValue("successCallbackId")
        HandlerFactory.post(0, Runnable {
            // No callback is sent when there is no delegate.
            delegate?.getEssentialInfo()?.also {
                sendCallback(successCallbackId, JSON.toJSONString(it))
            }
        })
    }

    class LiveInfoHandlerFactory(delegate: LiveBridgeCallHandlerInfo.LiveInfoBehavior) : JsBridgeModuleFactory{

        private val behavior = delegate

        override fun createModule(): JsBridgeModule {
            return LiveBridgeCallHandlerInfo(behavior)
        }

    }

    interface LiveInfoBehavior : JsHost {

        /**
         * 获取手机的基本信息
         * @return appVersionName
         * @return appBuild
         * @return theme前景，例如红色、粉色
         * @return background背景色，例如白色、黑色
         * @return paySdkVersion，支付sdk版本号
         * @return time时间戳
         */
        @UiThread
        fun getEssentialInfo(): EssentialInfo
    }

    @Keep
    class EssentialInfo {

        companion object {
            const val THEME_COLOR_RED    = "red"
            const val THEME_COLOR_PINK   = "pink"
            const val THEME_COLOR_BLUE   = "blue"
            const val THEME_COLOR_GREEN  = "green"
            const val THEME_COLOR_YELLOW = "yellow"
            const val THEME_COLOR_PURPLE = "purple"

            const val BG_COLOR_WHITE = "white"
            const val BG_COLOR_NIGHT = "night"
        }

        /**
         * Keys are fixed by JSONField, so renaming a property keeps the JSON key; fields the
         * delegate leaves unset serialize as their defaults, such as pink and white.
         */
        @JSONField(name = "appVersion")
        var appVersion: String = ""

        @JSONField(name = "appBuild")
        var appBuild: Int = 0

        @JSONField(name = "time")
        var time: Long = 0

        /**
         * Read from the payment SDK when the object is built, not supplied by the delegate.
         */
        @JSONField(name = "paySdkVersion")
        val paySdkVersion = BiliPay.getSdkVersion()

        @JSONField(name = "foreground")
        var foreground: String = THEME_COLOR_PINK

        @JSONField(name = "background")
        var background: String = BG_COLOR_WHITE
    }

}
