/*
 * Runs payment flows for the web bridge through BiliPay, using the access key of the activity's
 * current account. openCashierWithCallback opens the cashier from the fragment if one was given,
 * or from the activity otherwise, and maps the pay status to success or failure.
 * startPayWithCallback starts a quick recharge, then checks whether the payment info names the
 * alipay channel so that a registered AlipayCallback is told.
 */
package com.norraria.norraria.liveweb.behavior

import android.support.annotation.UiThread
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.bilipay.BiliPay
import com.norraria.norraria.liveweb.callhandler.LiveBridgeCallHandlerPay
import tv.danmaku.android.log.BLog

class LiveBridgePayHandler(private val activity: FragmentActivity, private val fragment: Fragment? = null) : LiveBridgeCallHandlerPay.PayBehavior {

    private class CashierPayCallback(private val callback: LiveBridgeCallHandlerPay.CashierResultCallback) : BiliPay.BiliPayCallback {

        override fun onPayResult(channelId: Int, payStatus: Int, msg: String?, channelCode: Int, channelResult: String?) {
            when (payStatus) {
                // Status 0 is success and every other status is failure. The message is turned
                // into text, so a null msg arrives as "null".
                0 -> {
                    callback.onCashierSuccess(payStatus, "$msg")
                }
                else -> {
                    callback.onCashierFailure(payStatus, "$msg")
                }
            }
        }

    }

    interface AlipayCallback {

        fun onAlipaySelected()

    }

    /**
     * Set from outside through setAlipayCallback; while null, an alipay selection is ignored.
     */
    private var alipayCallback: AlipayCallback? = null

    fun setAlipayCallback(alipayCallback: AlipayCallback?) {
        this.alipayCallback = alipayCallback
    }

    @UiThread
    override fun openCashierWithCallback(payParam: String, callback: LiveBridgeCallHandlerPay.CashierResultCallback) {
        // Proceeds only while the activity is not finishing.
        if (!isAlive()) {
            val account = BiliAccount.get(activity)
            // The access key is configured before either payment call below is made.
            BiliPay.configDefaultAccessKey(account.getAccessKey())
            when {
                fragment != null -> {
                    when {
                        // When a fragment is given but is not added, no cashier opens and the
                        // callback is never called.
                        fragment.isAdded -> BiliPay.paymentCrossProcess(fragment, payParam, CashierPayCallback(callback), 20)
                        else -> { }
                    }
                }
                else -> BiliPay.paymentCrossProcess(activity, payParam, CashierPayCallback(callback), 20)
            }

        }
    }

    @UiThread
    override fun startPayWithCallback(payInfo: String, callback: LiveBridgeCallHandlerPay.PayResultCallback) {
        val account = BiliAccount.get(activity)
        BiliPay.quickRecharge(activity, payInfo, account.getAccessKey(), BiliPay.BiliPayRechargeCallback { i, msg, _ ->
            when (i) {
                0 -> callback.onSuccess()
                else -> callback.onFailure(i, msg)
            }
        })
        // Runs after quickRecharge returns, independent of the result its callback later reports.
        checkAlipayChannel(payInfo)
    }

    private fun checkAlipayChannel(payInfo: String) {
        val payChannel = try {
            // Example: {"payChannel":"alipay"} notifies alipayCallback. Unparseable info is logged
            // and treated as "", and a missing field gives null; neither notifies anyone.
            JSON.parseObject(payInfo).getString("payChannel")
        } catch (e: Exception) {
            BLog.e(e.message)
            ""
        }
        when (payChannel) {
            "alipay" -> alipayCallback?.onAlipaySelected()
            else -> { }
        }
    }

    override fun isAlive(): Boolean {
        return activity.isFinishing
    }

    override fun onPageReady() {

    }

}
