/*
 * Starts a payment through the pay SDK and returns a bolts Task that a local broadcast completes
 * later. pay parses the JSON parameters and stores the app id in OpenApiProvider. It checks that
 * the SDK app is installed and supports "pay", then builds and sends a PayApi. Only after that
 * does it register payResultReceiver and create pendingResult. QqWalletPayCallbackActivity
 * broadcasts the result, and the receiver turns it into a PayResponse or an error, then
 * unregisters itself. Only the latest payment is tracked.
 */
package com.bilibili.lib.bilipay.domain.cashier.channel.pay.qq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import app.player.ToastUtils;

import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.R;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

/**
 * Function: 发起qq钱包支付并接收结果
 */

public class QqWalletPayer {
    private LocalBroadcastManager broadcastManager;

    /**
     * Completion source for the payment in flight. Each pay call that gets as far as execApi
     * replaces it, and only that Task receives the broadcast result.
     */
    private Task<PayResponse>.TaskCompletionSource pendingResult;

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("QQWalletPayResult")) {
                Bundle extra = intent.getExtras();
                // No extras means the callback activity had no API or no PayResponse, so the Task
                // fails with IllegalStateException.
                if (extra == null) {
                    if (pendingResult !=null)
                        pendingResult.setError(new IllegalStateException("payResponse is null"));
                } else {
                    PayResponse response = new PayResponse();
                    response.fromBundle(extra);
                    if (pendingResult !=null)
                      pendingResult.setResult(response);
                }
                // The receiver unregisters after one result, so later broadcasts are ignored until
                // pay registers it again.
                broadcastManager.unregisterReceiver(payResultReceiver);
            }
        }
    };

    /**
     *
     * @param payParams JSON with appId, txId, tokenId, pubAcc, nonce, bargainorId and sig
     */
    public Task<PayResponse> pay(Activity activity, String payParams) {
        // A new payment cancels the previous Task, so that caller sees cancellation instead of a
        // Task that never completes.
        if (pendingResult != null) {
            pendingResult.setCancelled();
            pendingResult = null;
        }
        JSONObject jsonObject = JSON.parseObject(payParams);
        String appId =  jsonObject.getString("appId");
        // Must run before getApi, which reads this static app id. The callback activity reads the
        // same id when the result comes back.
        OpenApiProvider.setAppId(appId);
        IOpenApi api = OpenApiProvider.getApi(activity.getApplicationContext());
        // Each early return gives an already failed Task, without registering the receiver or
        // creating pendingResult.
        if (api == null)
            return Task.forError(new IllegalArgumentException("invalid AppID!"));
        if (!api.isMobileQQInstalled()) {
            showNoQqToast(activity);
            return Task.forError(new UnsupportedOperationException("qq unInstalled!"));
        }
        if (!api.isMobileQQSupportApi("pay")) {
            showNoQqToast(activity);
            return Task.forError(new UnsupportedOperationException("unsupported pay!"));
        }

        PayApi payApi = new PayApi();
        payApi.appId = appId;
        payApi.callbackScheme = "qwalletYOUR_QQ_APP_ID";
        payApi.serialNumber = jsonObject.getString("txId");
        payApi.tokenId = jsonObject.getString("tokenId") ;
        payApi.pubAcc = jsonObject.getString("pubAcc");
        payApi.nonce = jsonObject.getString("nonce");
        // Whole seconds since the epoch. For example, 1,700,000,000,500 ms becomes 1,700,000,000.
        payApi.timeStamp =  System.currentTimeMillis() / 1000L;
        payApi.bargainorId = jsonObject.getString("bargainorId");
        payApi.sig = jsonObject.getString("sig");
        payApi.sigType = "HMAC-SHA1";
        if (!payApi.checkParams())
            return Task.forError(new IllegalArgumentException("invalid params!"));
        if (!api.execApi(payApi))
            return Task.forError(new IllegalStateException("execApi fail!"));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("QQWalletPayResult");
        broadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        // Unregistering first keeps the receiver from being registered twice when pay runs again
        // before a result arrives.
        broadcastManager.unregisterReceiver(payResultReceiver);
        broadcastManager.registerReceiver(payResultReceiver, intentFilter);
        pendingResult = Task.create();
        return pendingResult.getTask();

    }

    private void showNoQqToast(Activity activity) {
        ToastUtils.showLong(activity, R.string.pay_toast_no_qq);
    }
}
