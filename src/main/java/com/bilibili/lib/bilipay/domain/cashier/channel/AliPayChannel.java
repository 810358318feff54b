/*
 * Runs either an Alipay payment or an Alipay auto-renew agreement signing and reports the outcome
 * through PayCallback. doPay first rejects re-entry and the always-finish-activities setting. It
 * then takes the signing path for the withhold channel and the plain pay path for every other
 * channel. Both paths go through AliSigning and return bolts Tasks. Their continuations run on the
 * UI thread and clear inProgress before the callback fires.
 */
package com.bilibili.lib.bilipay.domain.cashier.channel;

import android.app.Activity;
import android.content.pm.PackageInfo;

import app.player.AliPayResult;
import app.player.PackageUtils;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.lib.bilipay.domain.bean.cashier.AliSignResult;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;
import com.bilibili.lib.bilipay.domain.cashier.channel.pay.alipay.AliSigning;

public class AliPayChannel extends BaseChannel {
    /**
     * Blocks a second doPay while a payment or signing is running. It is set before the async call
     * and cleared in each continuation or in the not-installed branch.
     */
    protected boolean inProgress = false;

    /**
     * Synchronized so the inProgress check and set happen together. info must be non-null because
     * its payChannel is read, and context must be an Activity because both paths cast it.
     */
    @Override
    public synchronized void doPay(final ChannelPayInfo info, final PayCallback callback) {
        // A second call while one is running fails at once with FAIL_REENTRANT and leaves the
        // running flow untouched.
        if (inProgress) {
            if (callback != null) {
                callback.onResult(PayStatus.FAIL_REENTRANT, null, Integer.MIN_VALUE, null);
            }
            return;
        }
        // Checked before inProgress is set, so a blocked attempt leaves the channel free to retry
        // once the setting is off.
        if (showAlwaysFinishDialog()) {
            if (callback != null) {
                callback.onResult(PayStatus.FAIL_BILIPAY_ERROR, null, Integer.MIN_VALUE, null);
            }
            return;
        }
        AliSigning aliSigning = new AliSigning();
        inProgress = true;
        //自动续费支付
        if (PayChannelManager.CHANNEL_ALI_WITHHOLD.equals(info.payChannel)) {
            // Looks up the Alipay app by package name. Signing goes ahead only when the app is
            // installed and its application is enabled.
            PackageInfo aliPackageInfo = PackageUtils.getPackageInfo(context, "com.eg.android.AlipayGphone", 0);
            if (aliPackageInfo != null && aliPackageInfo.applicationInfo.enabled) {
                aliSigning.signAgreement(info.payChannelUrl, (Activity) context)
                        .continueWith(new Continuation<AliSignResult, Void>() {
                            @Override
                            public Void then(Task<AliSignResult> task) throws Exception {
                                inProgress = false;
                                if (callback != null) {
                                    if (task.isFaulted() || task.isCancelled()) {
                                        callback.onResult(PayStatus.FAILED_ALI_SIGN, "自动续费签约尚未成功,请重试", Integer.MIN_VALUE, null);
                                    } else {
                                        AliSignResult resultStr = task.getResult();
                                        // Only isSuccess "T" together with status "NORMAL" counts
                                        // as signed. For example, "T" with any other status still
                                        // reports FAILED_ALI_SIGN and passes the status along as
                                        // resultData.
                                        if ("T".equals(resultStr.isSuccess) && "NORMAL".equals(resultStr.status)) {
                                            callback.onResult(PayStatus.SUC, resultStr.isSuccess, Integer.MIN_VALUE, resultStr.status);
                                        } else {
                                            callback.onResult(PayStatus.FAILED_ALI_SIGN, "自动续费签约尚未成功,请重试", Integer.MIN_VALUE, resultStr.status);
                                        }
                                    }
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);

            } else {
                // The flag is cleared here because this branch starts no async work.
                inProgress = false;
                if (callback != null) {
                    callback.onResult(PayStatus.FAILED_ALI_SIGN, "老爷，您尚未安装支付宝（Ｔ▽Ｔ）", Integer.MIN_VALUE, null);
                }
            }
        } else {
            // Every channel other than ali_withhold takes this path and sends payChannelParam
            // instead of payChannelUrl.
            aliSigning.pay2(info.payChannelParam, (Activity) context)
                    .continueWith(new Continuation<AliPayResult, Void>() {
                        @Override
                        public Void then(Task<AliPayResult> task) throws Exception {
                            inProgress = false;
                            if (callback != null) {
                                if (task.isFaulted() || task.isCancelled()) {
                                    // A faulted or cancelled task is reported as
                                    // FAIL_BILIPAY_ERROR with no tip and no channel code.
                                    callback.onResult(PayStatus.FAIL_BILIPAY_ERROR, null, Integer.MIN_VALUE, null);
                                } else {
                                    AliPayResult aliPayResult = task.getResult();

                                    PayStatus status = null;
                                    if (aliPayResult.success) {
                                        status = PayStatus.SUC;
                                    } else {
                                        // Known failure codes map to statuses. 9000 and any
                                        // unlisted code leave status null, so the callback gets a
                                        // null PayStatus with the raw code. For example,
                                        // resultCode 6001 yields FAIL_USER_CANCEL.
                                        switch (aliPayResult.resultCode) {
                                            case 4000:
                                                status = PayStatus.FAIL_CHANNEL_ERROR;
                                                break;
                                            case 4001:
                                                status = PayStatus.FAIL_ILLEGAL_ARGUMENT;
                                                break;
                                            case 6001:
                                                status = PayStatus.FAIL_USER_CANCEL;
                                                break;
                                            case 6002:
                                                status = PayStatus.FAIL_NET_ERROR;
                                                break;
                                            case 9000:
                                                status = null;
                                                break;
                                            default:
                                                status = null;
                                                break;
                                        }
                                    }

                                    // message, resultCode and the raw result string are passed
                                    // through unchanged for every outcome, success included.
                                    callback.onResult(status, aliPayResult.message, aliPayResult.resultCode, aliPayResult.result);
                                }
                            }

                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }
}
