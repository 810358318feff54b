package com.bilibili.lib.bilipay.domain.cashier.channel;

import android.app.Activity;
import android.content.Intent;

import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;
import com.bilibili.lib.bilipay.ui.base.hybrid.BilipayCommonPaymentWebActivity;

/**
 * Pays on the channel's web page: the page reports its outcome through the bridge's
 * payProcessDone (code 0 is paid), and a page left without one counts as cancelled.
 */
public class WebPaymentChannel extends BaseChannel {
    static final int REQUEST_WEB_PAY = 1001;

    private PayCallback callback;

    @Override
    public void doPay(ChannelPayInfo info, PayCallback callback) {
        if (showAlwaysFinishDialog()) {
            if (callback != null) {
                callback.onResult(PayStatus.FAIL_BILIPAY_ERROR, null, Integer.MIN_VALUE, null);
            }
            return;
        }
        this.callback = callback;
        Intent intent = new Intent(context, BilipayCommonPaymentWebActivity.class)
                .putExtra("load_url", info.payChannelUrl);
        // context must be an Activity here, which hands its result back to onActivityResult.
        ((Activity) context).startActivityForResult(intent, REQUEST_WEB_PAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_WEB_PAY || callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onResult(PayStatus.FAIL_USER_CANCEL, null, Integer.MIN_VALUE, null);
            return;
        }
        int code = data.getIntExtra("webPayResultCode", -1);
        callback.onResult(code == 0 ? PayStatus.SUC : PayStatus.FAIL_CHANNEL_ERROR, null, code, null);
    }
}
