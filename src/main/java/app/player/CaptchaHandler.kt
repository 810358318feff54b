/*
 * JS bridge module registered under live_captcha_half that exposes one method, verifyCaptcha. When
 * the page calls it, the result field of the params is read and handed to the behavior's
 * onCaptchaResult through a posted runnable. The factory creates a new handler bound to the same
 * behavior each time a module is requested.
 */
package app.player

import android.support.annotation.UiThread
import com.alibaba.fastjson.JSONObject
import com.bilibili.common.webview.js.JsBridgeModule
import com.bilibili.common.webview.js.JsBridgeModuleFactory
import com.norraria.norraria.liveweb.callhandler.LiveBridgeCallHandlerBase

class CaptchaHandler(behavior: CaptchaHandler.CaptchaBehavior) : LiveBridgeCallHandlerBase<CaptchaHandler.CaptchaBehavior>(behavior) {

    companion object {
        const val BRIDGE_NAME = "live_captcha_half"
    }

    interface CaptchaBehavior: JsHost {
        @UiThread
        fun onCaptchaResult(data: String)
    }

    class CaptchaHandlerFactory(private val behavior: CaptchaHandler.CaptchaBehavior): JsBridgeModuleFactory {
        fun createHandler(): CaptchaHandler {
            return CaptchaHandler(behavior)
        }

        override fun createModule(): JsBridgeModule {
            return createHandler()
        }
    }

    override fun getMethodNames(): Array<String> {
        return arrayOf("verifyCaptcha")
    }

    /**
     * Base handling runs first. Only verifyCaptcha is acted on here; other method names fall
     * through.
     */
    override fun handleMethod(method: String, params: JSONObject?, hybridCallback: String?) {
        super.handleMethod(method, params, hybridCallback)
        when (method) {
            "verifyCaptcha" -> handleVerifyResult(params)
        }
    }

    private fun handleVerifyResult(data: JSONObject?) {
        // A call with no params object is dropped, so no result is delivered and the dialog stays
        // open.
        if (data != null) {
            val info = data.getString("result")
            // Delivery is deferred through HandlerFactory.post, in line with the @UiThread
            // contract on onCaptchaResult. The delegate is read when the runnable runs, not when
            // the call arrives.
            HandlerFactory.post(0, Runnable {
                delegate?.onCaptchaResult(info)
            })
        }
    }

}
