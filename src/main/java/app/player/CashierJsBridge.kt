/*
 * Lets page JavaScript open the native cashier. openCashier takes a JSON string, and startPayment
 * reads payParams and callbackId, sets the current account's access key as the default and starts
 * a cross-process payment. The result goes back to the page through window._biliapp.callback.
 */
package app.player

import android.app.Activity
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.bilipay.BiliPay
import tv.danmaku.android.log.BLog

/**
 * 提供JS调取Native定制收银台的bridge
 */
class CashierJsBridge(private val activity: Activity, private val webView: WebView) {
    /**
     * 提供给JS调取的接口
     *
     * @param args 参数，Json格式
     */
    @JavascriptInterface
    fun openCashier(args: String?) {
        // A null argument or a finishing activity ignores the call. Any exception from parsing or
        // from starting payment is only logged, so the page then gets no callback.
        if (args != null && !activity.isFinishing) {
            try {
                startPayment(args)
            } catch (e: Exception) {
                BLog.e(e.message)
            }
        }
    }

    private fun startPayment(args: String) {
        val json = JSON.parseObject(args)
        val payParams = json.getString("payParams")
        val callbackId = json.getString("callbackId")
        val currentAccount = BiliAccount.get(activity)
        val accessKey = currentAccount.getAccessKey()
        val channelId = 20
        BiliPay.configDefaultAccessKey(accessKey)
        BiliPay.paymentCrossProcess(activity, payParams, object : BiliPay.BiliPayCallback {
            override fun onPayResult(cashierType: Int, state: Int, stateMsg: String?, bizExtraCode: Int, result: String?) {
                // Without a callbackId the result is dropped; otherwise the page receives {code:
                // state, msg: stateMsg} with that id.
                if (!TextUtils.isEmpty(callbackId)) {
                    val ret = JSONObject()
                    ret["code"] = state
                    ret["msg"] = stateMsg
                    HandlerFactory.post(0, Runnable { WebProxy.callJs(webView, "window._biliapp.callback", callbackId, ret) })
                }
            }
        }, channelId)
    }

    companion object
}
