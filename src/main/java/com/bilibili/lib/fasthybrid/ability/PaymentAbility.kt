/*
 * Forwards the mini app's requestPayment and requestRecharge calls to the BiliPay SDK and returns
 * the outcome to the JS caller. invoke2 checks that a host activity exists and refreshes the SDK
 * access key. It then starts either a cross-process payment or an asset recharge, each under its
 * own request code. It subscribes once to the hybrid context's activity results for that code and
 * hands them to BiliPay.onActivityResult, so the SDK can fire PayCallback. PayCallback passes the
 * pay status back through the CallMonitor and brings the app's task to the front.
 */
package com.bilibili.lib.fasthybrid.ability

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.player.ErrorReporter2
import com.alibaba.fastjson.JSONObject
import com.bilibili.lib.bilipay.BiliPay
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.container.ActivityEvent
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.game.GameConfig
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import java.lang.ref.WeakReference
import rx.functions.Action1

/**
 * A null gameConfig means recharge parameters get no orientation field.
 */
class PaymentAbility(private val appInfo: AppInfo, private val gameConfig: GameConfig? = null) : HybridAbility {

    companion object {
        /**
         * Each code goes to the SDK and also filters observeResult, so payment and recharge
         * results are routed apart only while the two values differ.
         */
        private val paymentRequestCode = 875
        private val rechargeRequestCode = 876
    }

    private val methodNames = arrayOf("requestPayment", "requestRecharge")
    override fun getMethodNames() = methodNames

    override fun isSyncOnly(): Boolean {
        return true
    }

    override fun needsPermission() = true
    override fun invokeSync(methodName: String, jsonParams: String?, callbackId: String?, invoker: CallMonitor): String? {
        return null
    }

    override fun invoke2(hybridContext: HybridContext, methodName: String, jsonParams: String?, callbackId: String?, invoker: CallMonitor) {
        val activity = hybridContext.getHostActivity()
        // With no host activity there is nothing to launch from, so the call is answered with 401
        // at once instead of leaving the callback pending.
        if (activity == null) {
            invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 401, "app page not active"), callbackId)
            return
        }

        val invokerRef = WeakReference(invoker)//注意监听层，防泄漏
        // Refreshed on every call so the SDK uses the current login's key.
        BiliPay.configDefaultAccessKey(PassportManager.getAccessKey())//更新access key
        // Any method name other than "requestPayment" takes the recharge branch.
        val requestCode = when (methodName) {
            "requestPayment" -> {
                BiliPay.paymentCrossProcess(hybridContext.getHostActivity(), injectExtField(jsonParams), PayCallback(WeakReference(activity), callbackId, invokerRef), paymentRequestCode)
                paymentRequestCode
            }
            else -> {
                // Null params become "{}" so parsing yields an empty object that orientation can
                // be added to.
                BiliPay.assetsRecharge(hybridContext.getHostActivity(), addOrientation(jsonParams ?: "{}"), PassportManager.getAccessKey(), rechargeRequestCode, PayCallback(WeakReference(activity), callbackId, invokerRef))
                rechargeRequestCode
            }
        }

        // take(1) handles only the first result for this code and then ends the subscription. The
        // error branch still answers the caller, with code 100.
        hybridContext.observeResult(requestCode)
                .take(1)
                .subscribe(ActivityResultHandler, Action1 { t ->
                    ErrorReporter2.report(t)
                    SmallAppReporter.reportEvent("callNative", "pay_observe_error", appInfo.clientID,
                            t.message, false, true, true)
                    invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 100, "can not receive pay result"), callbackId)
                })
    }

    //注入通用信息
    private fun injectExtField(params: String?): String {
        // extField may be absent, an object or a JSON string; converting it to a string and
        // parsing it gives a JSONObject either way. It is written back as a string, e.g.
        // {"extField":{"a":1}} becomes {"extField":"{\"a\":1,\"appId\":…,\"vAppId\":…}"}, and
        // existing appId/vAppId keys are overwritten.
        val jsonParams = JSONObject.parseObject(params)
        val extFieldObject = jsonParams["extField"] ?: JSONObject()
        val extFieldJson = JSONObject.parseObject(extFieldObject.toString())
        extFieldJson["appId"] = appInfo.appId
        extFieldJson["vAppId"] = appInfo.vAppId
        jsonParams["extField"] = extFieldJson.toJSONString()
        return jsonParams.toJSONString()
    }

    //注入横竖屏方向信息
    private fun addOrientation(params: String): String {
        gameConfig ?: return params
        val jsonParams = JSONObject.parseObject(params)
        // Only the exact value "landscape" gives 1; "portrait" or null give 0.
        jsonParams["orientation"] = if (gameConfig.deviceOrientation == "landscape") 1 else 0
        return jsonParams.toJSONString()
    }

    private class PayCallback(private val activityRef: WeakReference<Activity>, private val callbackId: String?, private val receiverRef: WeakReference<CallMonitor>) : BiliPay.BiliPayCallback {
        override fun onPayResult(channelId: Int, payStatus: Int, msg: String?, channelCode: Int, channelResult: String?) {
            val activity = activityRef.get()
            // If the activity has been collected, the result is dropped and the task is not
            // brought forward.
            activity?.let {
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, payStatus, msg ?: ""), callbackId)
                //支付结束后将任务调到前台
                SmallAppRouter.bringTaskToFront(activity, activity.taskId)
            }
        }
    }

    /**
     * One stateless handler is shared by all calls. Extras are copied into a fresh Intent, so a
     * result with no data still reaches the SDK as an empty Intent.
     */
    private object ActivityResultHandler : Action1<ActivityEvent> {
        override fun call(t: ActivityEvent) {
            handleActivityResult(t)
        }

        fun handleActivityResult(t: ActivityEvent) {
            val resultData = Intent()
            resultData.putExtras(t.getData()?.extras ?: Bundle())
            BiliPay.onActivityResult(t.getRequestCode(), t.getResultCode(), resultData)
        }
    }

    /**
     * Backs isEnabled and starts false until setActive changes it.
     */
    private var active = false
    fun setActive(value: Boolean) {
        active = value
    }

    override fun isEnabled(): Boolean {
        return active
    }

    override fun release() {
        super.release()
        setActive(true)
    }
}
