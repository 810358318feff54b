/*
 * Stand-in for the payment SDK's cashier screen: billing is not rebuilt here and no payment
 * channel can be reached, so every order ends unpaid, as if the user closed the cashier. Only a
 * test's own call to setAnswer makes it answer otherwise.
 */
package com.bilibili.lib.bilipay.ui.cashier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;

import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;

public class CashierActivity extends Activity {
    private static PaymentChannel.PayStatus answer = PaymentChannel.PayStatus.FAIL_USER_CANCEL;

    @VisibleForTesting
    public static void setAnswer(PaymentChannel.PayStatus status) {
        answer = status;
    }

    /**
     * A caller waiting for a result gets it (BiliPay.onActivityResult reads it and finds the
     * callback by its id); otherwise the callback registered under the intent's id hears at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent()
                .putExtra("callbackId", getIntent().getIntExtra("callbackId", -1))
                .putExtra("paystatus", answer.code())
                .putExtra("channelId", -1)
                .putExtra("channelCode", Integer.MIN_VALUE);
        setResult(answer == PaymentChannel.PayStatus.SUC ? RESULT_OK : RESULT_CANCELED, result);
        if (getCallingActivity() == null) {
            BiliPay.BiliPayCallback callback = BiliPay.popCallback(getIntent());
            if (callback != null) {
                callback.onPayResult(-1, answer.code(), null, Integer.MIN_VALUE, null);
            }
        }
        finish();
    }
}
