/*
 * Runs paid-season purchases for a detail fragment along two paths. createOrder requests an order
 * in the background, then on the UI thread hands the returned JSON to BiliPay. The SDK's success
 * callback starts pollPayResult, which rechecks the order on a worker thread and reports the
 * outcome to the listener. payByTicket2 instead pays with a ticket in a single request.
 * createOrder sets orderId and payParams, and the later polling and reports read them. The
 * dialog's action calls mark the start and end of each background step.
 */
package com.bilibili.bangumi.ui.page.detail.pay

import android.content.Context
import android.support.annotation.UiThread
import android.support.annotation.WorkerThread
import android.support.v4.app.Fragment

import app.player.BangumiHelper
import app.player.ToastHelper

import bolts.Continuation
import bolts.Task

import com.alibaba.fastjson.JSONObject
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import com.bilibili.bangumi.data.common.monitor.PayMonitor
import app.player.ServiceLocator
import com.bilibili.bangumi.data.page.detail.BangumiUniformPayApiService
import com.bilibili.bangumi.data.page.detail.entity.BangumiPayResult
import com.bilibili.bangumi.data.page.detail.entity.BangumiTicketResult
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.bangumi.data.page.newpay.PgcPayApi
import com.bilibili.bangumi.ui.page.detail.BangumiDetailFragment
import com.bilibili.bangumi.ui.page.detail.BangumiPayFragment
import com.bilibili.lib.bilipay.BiliPay
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel

import java.util.concurrent.Callable

import tv.danmaku.android.log.BLog

class UniversePayController(
        private val fragment: Fragment,
        private val season: BangumiUniformSeason,
        private val dialog: BangumiDetailFragment.ActionCallback,
        private var listener: BangumiPayFragment.PayResultListener?
) {
    /**
     * Read once on first use and then reused by every request this controller makes.
     */
    private val accessKey: String by lazy { BangumiHelper.getAccountToken() }
    private val apiService: BangumiUniformPayApiService by lazy {
        ServiceLocator.getService(BangumiUniformPayApiService::class.java)
    }
    private val payService: PgcPayApi by lazy {
        ServiceLocator.getService(PgcPayApi::class.java)
    }

    /**
     * Null once the fragment is detached, and the toast calls receive that value as it is.
     */
    private val context: Context?
        get() = fragment.context

    /**
     * Stays empty until createOrder succeeds. trackPayStatus sends it with every event, so
     * ticket-path reports and reports before any order carry an empty id.
     */
    private var orderId = ""
    /**
     * Holds the order JSON given to BiliPay, so a failed confirmation can be reported alongside
     * it.
     */
    private var payParams: String = ""
    /**
     * Only the second argument, the pay status ordinal, is examined.
     */
    private val payCallback by lazy {
        object : BiliPay.BiliPayCallback {
            override fun onPayResult(i: Int, i1: Int, s: String?, i2: Int, s1: String?) {
                when (i1) {
                    // SDK success is not final: the order is still confirmed by polling, so this
                    // report is not marked final.
                    PaymentChannel.PayStatus.SUC.ordinal -> {
                        BLog.i("UniversePay", "Pay success")
                        trackPayStatus("pgc-paysdk", true, null, false)
                        pollPayResult(orderId)
                    }
                    // A user cancel is only logged, with no report and no listener call.
                    PaymentChannel.PayStatus.FAIL_USER_CANCEL.ordinal -> {
                        BLog.i("UniversePay", "Pay cancel")
                    }
                    else -> trackPayStatus("pgc-paysdk", false, i1.toString(), true)
                }
            }
        }
    }

    /**
     * Calls onSecondaryAction before the request and onCancelAction, on the UI thread, once the
     * request settles.
     */
    fun createOrder() {
        dialog.onSecondaryAction()
        Task.callInBackground(
                Callable<JSONObject> {
                    val body = payService.creatPayOrder(
                            season.seasonId,
                            season.seasonType)
                            .execute()
                    // A result that is not a JSONObject becomes null. accessKey is added so the
                    // payment SDK receives it together with the order fields.
                    val obj: JSONObject? = BangumiApiResponse.extractResult(body) as? JSONObject
                    obj?.put("accessKey", accessKey)
                    return@Callable obj
                }
        ).continueWith(
                Continuation<JSONObject?, Void> {
                    dialog.onCancelAction()
                    if (it.isFaulted) {
                        ToastHelper.showShort(context, it.error.message)
                        trackPayStatus("pgc-service-create-order", false, it.error.message, true)
                    } else {
                        // orderId must be stored before payment starts, because the success
                        // callback polls with it.
                        orderId = it.result!!.getString("orderId")
                        trackPayStatus("pgc-service-create-order", true, null, false)
                        payParams = it.result!!.toJSONString()
                        BiliPay.payment(fragment, it.result!!.toJSONString(), payCallback)
                    }
                    null
                },
                Task.UI_THREAD_EXECUTOR
        )
    }

    /**
     * Makes up to five checks. For a pending order whose reply says unpaid, checkPayResult waits 2
     * s after each one, so the checks run at about 0, 2, 4, 6 and 8 s. A failed request or a null
     * body returns at once, so those retries run back to back.
     */
    @UiThread
    private fun pollPayResult(b: String) {
        dialog.onPrimaryAction()
        Task.callInBackground(
                Callable<BangumiApiResponse<BangumiPayResult>> {
                    // Query the order up to five times until the payment is confirmed
                    var tryCount = 0
                    var hasPayed = false
                    var lastResp: BangumiApiResponse<BangumiPayResult>? = null
                    while (tryCount < 5 && !hasPayed) {
                        tryCount++
                        lastResp = checkPayResult(b)
                        // The loop stops early only when the code is 0 and the result reports the
                        // order as paid.
                        hasPayed = lastResp.code == 0 && lastResp.result.paySucceed()
                    }
                    return@Callable lastResp
                }
        ).continueWith(
                Continuation<BangumiApiResponse<BangumiPayResult>?, Void> { h1 ->
                    dialog.onCancelAction()
                    // Repeats the loop's test, because the loop may have ended after five unpaid
                    // tries or the background task may have faulted.
                    if (h1.isFaulted || h1.result == null
                            || !h1.result!!.result.paySucceed()
                            || h1.result!!.code != 0) {
                        BLog.i("UniversePay", "Pay check result failed")
                        listener?.onPayFailure(b, null)
                        val message = h1.result?.message ?: ""
                        trackPayStatus("pgc-service-check-order", false, message, true)
                        // A missing response code is reported as -1, and payParams ties the report
                        // to the order that was paid.
                        BiliPay.payQueryErrorReport(h1.result?.code?.toLong() ?: -1L, message, "pgc", payParams)
                    } else {
                        BLog.i("UniversePay", "Pay check result success")
                        // The listener receives the activities and expiry time from the confirmed
                        // result.
                        listener?.onPaySuccess(b, h1.result?.result?.activities, h1.result?.result?.expireTime)
                        trackPayStatus("pgc-service-check-order", true, null, true)
                    }
                    null
                },
                Task.UI_THREAD_EXECUTOR
        )
    }

    /**
     * Catches every exception, and an exception or a null body returns badResponse. badResponse
     * carries a fresh BangumiPayResult, so the caller can call paySucceed() on it.
     */
    @WorkerThread
    private fun checkPayResult(s: String): BangumiApiResponse<BangumiPayResult> {
        val badResponse = BangumiApiResponse<BangumiPayResult>()
        badResponse.result = BangumiPayResult()
        try {
            val payApi: PgcPayApi = ServiceLocator.getService(PgcPayApi::class.java)
            val result = payApi
                    .checkUniversePayResult(accessKey, season.seasonType, s)
                    .execute().body()
            // A reply whose result is null skips the wait.
            if (result != null && result.result?.paySucceed() == false) {
                trackPayStatus("pgc-service-check-order-single", false, null, false)
                // This pause spaces out the caller's retries.
                Thread.sleep(2000)
            }
            return result ?: badResponse
        } catch (e: Exception) {
            return badResponse
        }
    }

    /**
     * Buys with a ticket in one request with no SDK step. Whatever the outcome, it ends with
     * onCancelAction and a PayMonitor report of 3.
     */
    fun payByTicket2() {
        Task.callInBackground(
                Callable<BangumiTicketResult> {
                    val body = apiService.payByTicket(
                            accessKey,
                            season.seasonId, season.seasonType).execute()
                    // A result that is not a BangumiTicketResult becomes null.
                    return@Callable BangumiApiResponse.extractResult(body) as? BangumiTicketResult
                }
        ).continueWith(
                Continuation<BangumiTicketResult?, Void> {
                    dialog.onCancelAction()
                    PayMonitor.reporter.report(3)
                    // Ticket reports are never marked final, so this path sends no pgc-pay-final
                    // event.
                    if (it.isCompleted && !it.isFaulted) {
                        if (it.result!!.isSuccess) {
                            listener?.onPaySuccess(it.result!!.orderId, it.result!!.pendant, it.result?.expireTime)
                            trackPayStatus("pgc-pay-ticket", true, null, false)
                        } else {
                            listener?.onPayFailure(it.result!!.orderId, it.result!!.failMsg)
                            trackPayStatus("pgc-pay-ticket", false, it.result!!.failMsg, false)
                        }
                    } else {
                        ToastHelper.showShort(context, it.error.message)
                        trackPayStatus("pgc-pay-ticket", false, it.error.message, false)
                    }
                    null
                },
                Task.UI_THREAD_EXECUTOR
        )

    }

    /**
     * Sends one event under reportId, and for finalStatus a second pgc-pay-final event with the
     * same outcome. For example, a failed order check sends both pgc-service-check-order and
     * pgc-pay-final with success false.
     */
    private fun trackPayStatus(reportId: String, isSuccess: Boolean, statusCode: String?, finalStatus: Boolean) {
        PayMonitor.reporter.report(reportId, isSuccess, season.seasonId, orderId, statusCode)
        if (finalStatus) {
            PayMonitor.reporter.report("pgc-pay-final", isSuccess, season.seasonId, orderId, statusCode)
        }
    }
}
