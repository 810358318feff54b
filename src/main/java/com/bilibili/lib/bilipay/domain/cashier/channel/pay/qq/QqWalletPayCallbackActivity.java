/*
 * Receives the pay SDK's result intent and hands it to the IOpenApi from OpenApiProvider. It then
 * passes the outcome back to QqWalletPayer as a local broadcast with action "QQWalletPayResult".
 * When a PayResponse arrives, its fields travel as extras. With no API, or with a response of
 * another type, the broadcast has no extras, and the payer treats that as an error. After sending
 * the broadcast the activity finishes.
 */
package com.bilibili.lib.bilipay.domain.cashier.channel.pay.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

/**
 * Function: qq钱包支付回调中间层
 */

public class QqWalletPayCallbackActivity extends Activity implements IOpenApiListener {
    Intent resultIntent;
    IOpenApi openApi;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        resultIntent = new Intent("QQWalletPayResult");
        // Depends on the app id that QqWalletPayer.pay stored. If none is set, the broadcast goes
        // out empty and the activity closes.
        openApi = OpenApiProvider.getApi(this);
        if (openApi == null) {
            broadcastManager.sendBroadcast(resultIntent);
            finish();
        } else {
            openApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for the newer result intent. handleIntent then
        // dispatches it to onOpenResponse. If onCreate found no API, the new intent is ignored.
        setIntent(intent);
        if (openApi != null) {
            openApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        // A null response sends no broadcast and leaves the activity open.
        if (baseResponse != null) {
            if (baseResponse instanceof PayResponse) {
                PayResponse payResponse = (PayResponse) baseResponse;

                String msg = " apiName:" + payResponse.apiName + " serialnumber:" + payResponse.serialNumber
                        + " isSucess:" + payResponse.isSuccess() + " retCode:" + payResponse.retCode + " retMsg:"
                        + payResponse.retMsg;
                if (payResponse.isSuccess()) {
                    if (!payResponse.isPayByWeChat()) {
                        msg += " transactionId:" + payResponse.transactionId + " payTime:" + payResponse.payTime
                                + " callbackUrl:" + payResponse.callbackUrl + " totalFee:" + payResponse.totalFee
                                + " spData:" + payResponse.spData;
                    }
                }
                // toBundle writes the response into extras that QqWalletPayer reads back with
                // PayResponse.fromBundle.
                Bundle b = new Bundle();
                payResponse.toBundle(b);
                resultIntent.putExtras(b);
            }
            broadcastManager.sendBroadcast(resultIntent);
            finish();
        }
    }
}
