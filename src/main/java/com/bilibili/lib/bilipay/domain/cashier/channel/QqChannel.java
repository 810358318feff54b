/*
 * Pays through the QQ wallet. doPay runs the shared re-entry and always-finish checks. requestPay
 * shows a toast and opens a QqWalletPayer, and handleResponse maps the wallet's PayResponse onto
 * PayStatus. The qqClient field also marks a payment in flight. While it is set, another
 * requestPay fails immediately, and only the continuation of the call that created it clears it
 * again.
 */
package com.bilibili.lib.bilipay.domain.cashier.channel;

import android.app.Activity;

import app.player.ToastHelper;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.lib.bilipay.R;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;
import com.bilibili.lib.bilipay.domain.cashier.channel.pay.qq.QqWalletPayer;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class QqChannel extends BaseChannel {
    /**
     * Non-null while a wallet payment started by this channel is pending.
     */
    private QqWalletPayer qqClient;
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
        // Captured before requestPay, because requestPay itself assigns qqClient on the first
        // call. A true value means this call hit the duplicate branch.
        final boolean repeat = qqClient != null;
        requestPay(info.payChannelParam)
                .continueWith(new Continuation<PayResponse, Void>() {
                    @Override
                    public Void then(Task<PayResponse> task) throws Exception {
                        // A duplicate call must not reset the client or flag of the payment still
                        // in flight, so only the original call's continuation clears them.
                        if (!repeat) {
                            inProgress = false;
                            qqClient = null;
                        }

                        if (task.isFaulted() || task.isCancelled()) {
                            if (callback != null) {
                                // UnsupportedOperationException is reported as
                                // FAIL_CHANNEL_UNSUPPORT with a not-installed message. Every other
                                // error, including the IllegalStateException from a duplicate
                                // call, becomes FAIL_BILIPAY_ERROR.
                                if (task.getError() instanceof UnsupportedOperationException) {
                                    callback.onResult(PayStatus.FAIL_CHANNEL_UNSUPPORT,
                                            "老爷，您尚未安装QQ（Ｔ▽Ｔ）",
                                            Integer.MIN_VALUE,
                                            null);
                                } else {
                                    callback.onResult(PayStatus.FAIL_BILIPAY_ERROR,
                                            null,
                                            Integer.MIN_VALUE,
                                            null);
                                }
                            }
                        } else {
                            handleResponse(task.getResult(), callback);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }


    private void handleResponse(PayResponse payResponse, PayCallback callback) {
        // A response that fails checkParams is reported as FAIL_ILLEGAL_ARGUMENT with its raw
        // code, message and spData, and the code mapping is skipped.
        if (!payResponse.checkParams()) {
            if (callback != null) {
                callback.onResult(PayStatus.FAIL_ILLEGAL_ARGUMENT, payResponse.retMsg, payResponse.retCode, payResponse.spData);
            }
            return;
        }

        // Starts as FAIL_CHANNEL_ERROR so any code missing from the switch keeps it. For example,
        // retCode -1 becomes FAIL_USER_CANCEL, -100 becomes FAIL_NET_ERROR, and 5 stays
        // FAIL_CHANNEL_ERROR.
        PayStatus payStatus = PayStatus.FAIL_CHANNEL_ERROR;
        switch (payResponse.retCode) {
            case 0:
                payStatus = PayStatus.SUC;
                break;
            case -1:
                payStatus = PayStatus.FAIL_USER_CANCEL;
                break;
            case -2:
                payStatus = PayStatus.FAIL_CHANNEL_ERROR;
                break;
            case -3:
                payStatus = PayStatus.FAIL_REENTRANT;
                break;
            case -4:
                payStatus = PayStatus.FAIL_CHANNEL_ERROR;
                break;
            case -5:
                payStatus = PayStatus.FAIL_CHANNEL_ERROR;
                break;
            case -6:
                payStatus = PayStatus.FAIL_CHANNEL_ERROR;
                break;
            case -100:
                payStatus = PayStatus.FAIL_NET_ERROR;
                break;
            case -101:
                payStatus = PayStatus.FAIL_ILLEGAL_ARGUMENT;
                break;
        }
        if (callback != null) {
            callback.onResult(payStatus, payResponse.retMsg, payResponse.retCode, payResponse.spData);
        }
    }

    /**
     * On a repeat call it returns an already-failed task, so no second wallet request or toast
     * happens. Otherwise context must be an Activity for the cast.
     */
    private Task<PayResponse> requestPay(String payChannelParam) {
        Task<PayResponse> task;
        if (qqClient != null) {
            task = Task.forError(new IllegalStateException("重复点击"));
        } else {

            ToastHelper.showShort(context, R.string.pay_going_to_qq_wallet);

            qqClient = new QqWalletPayer();
            task = qqClient.pay((Activity) context, payChannelParam);
        }
        return task;
    }
}
