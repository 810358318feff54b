/*
 * Pays with B-coin by sending the channel URL and parameters through BCoinPaymentRequest and
 * reporting the outcome through PayCallback. doPay applies the same re-entry and always-finish
 * checks as the other channels and then rejects empty parameters before starting. The continuation
 * runs on the UI thread and clears inProgress.
 */
package com.bilibili.lib.bilipay.domain.cashier.channel;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.player.BCoinPaymentRequest;

import bolts.Continuation;
import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.domain.api.PaymentApiException;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;

public class BpChannel extends BaseChannel {
    protected boolean inProgress = false;

    @Override
    public synchronized void doPay(final ChannelPayInfo info, final PayCallback callback) {
        if (inProgress) {
            if (callback != null) {
                callback.onResult(PayStatus.FAIL_REENTRANT, null, Integer.MIN_VALUE, null);
            }
            return;
        }
        if (showAlwaysFinishDialog()) {
            if (callback != null) {
                callback.onResult(PayStatus.FAIL_BILIPAY_ERROR, null, Integer.MIN_VALUE, null);
            }
            return;
        }
        // Both payChannelParam and payChannelUrl are required. An empty or null value fails with
        // FAIL_BP_CHANNEL_PAY_ERROR before inProgress is set.
        if (TextUtils.isEmpty(info.payChannelParam) || TextUtils.isEmpty(info.payChannelUrl)) {
            if (callback != null) {
                callback.onResult(PayStatus.FAIL_BP_CHANNEL_PAY_ERROR, "B币支付参数错误", Integer.MIN_VALUE, null);
            }
            return;
        }
        inProgress = true;
        new BCoinPaymentRequest(context)
                .payWithBCoin(info.payChannelUrl, info.payChannelParam)
                .continueWith(new Continuation<JSONObject, Void>() {
                    @Override
                    public Void then(Task<JSONObject> task) throws Exception {
                        // Cleared first so that every outcome, including a null callback, frees
                        // the channel for the next doPay.
                        inProgress = false;
                        if (callback != null) {
                            if (task.isFaulted() || task.isCancelled()) {
                                // Only a PaymentApiException supplies a user-facing message
                                // (showMsg). Any other error is reported with a null tip.
                                if (task.getError() instanceof PaymentApiException) {
                                    PaymentApiException e = (PaymentApiException) task.getError();
                                    callback.onResult(PayStatus.FAIL_BP_CHANNEL_PAY_ERROR, e.showMsg, Integer.MIN_VALUE, null);
                                } else {
                                    callback.onResult(PayStatus.FAIL_BP_CHANNEL_PAY_ERROR, null, Integer.MIN_VALUE, null);
                                }
                            } else {
                                final JSONObject data = task.getResult();
                                // Success is delivered on the main looper one second later, with
                                // the result serialized to a JSON string as resultData. inProgress
                                // is already cleared by then.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(PayStatus.SUC, null, Integer.MIN_VALUE, JSON.toJSONString(data));
                                    }
                                }, 1000);
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }
}
