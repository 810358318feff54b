/*
 * Stand-in for the Alipay SDK's payment and agreement-signing calls: billing is not rebuilt here
 * and there is no Alipay app to hand the order to, so every payment ends unpaid, as if the user
 * left the Alipay page (result code 6001), and every signing fails.
 */
package com.bilibili.lib.bilipay.domain.cashier.channel.pay.alipay;

import android.app.Activity;

import app.player.AliPayResult;

import bolts.Task;

import com.bilibili.lib.bilipay.domain.bean.cashier.AliSignResult;

public class AliSigning {

    /** Whether the user left Alipay without paying (result code 6001). */
    public static boolean isCanceled(AliPayResult result) {
        return result.resultCode == 6001;
    }

    public Task<AliPayResult> pay2(String orderInfo, Activity activity) {
        return Task.forResult(new AliPayResult(false, 6001, "unpaid", null));
    }

    public Task<AliSignResult> signAgreement(String signUrl, Activity activity) {
        return Task.forError(new IllegalStateException("no Alipay app to sign the agreement"));
    }
}
