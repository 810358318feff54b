/*
 * Turns a WeChat payment parameter JSON into a PayReq, launches the app's WXPayEntryActivity for a
 * result, and exposes the outcome as a Bolts task. startPay creates a pending completion source.
 * onResult, fed from the caller's onActivityResult, completes it from the "ret" bundle that
 * BaseWXPayEntryActivity puts in its result intent. Each instance holds at most one pending
 * source.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import bolts.Task;
import tv.danmaku.android.log.BLog;

public class WechatPayTask {
    /**
     * The pending completion source between startPay and onResult; it is null when no payment is
     * waiting.
     */
    private Task<PayResp>.TaskCompletionSource payResultSubscriber;

    public Task<PayResp> startPay(Activity activity, int requestCode, String originalData) {
        // An earlier pending source is cancelled and dropped, so only one payment waits for a
        // result.
        if (payResultSubscriber != null) {
            payResultSubscriber.setCancelled();
            payResultSubscriber = null;
        }

        Task<PayResp> cTask;
        // A missing entry class, invalid request fields or an unsupported WeChat version come back
        // as faulted tasks and leave no pending source.
        Class<?> payEntityClazz = findWxPayEntryClass(activity);
        if (payEntityClazz == null) {
            cTask = Task.forError(new IllegalArgumentException("must have a WXPayEntryActivity under package: {packageName}/wxapi/ " +
                    "\nThe WXPayEntryActivity can simple extend to com.bilibili.lib.pay.wechat.BaseWXPayEntryActivity"));
        } else {
            JSONObject object = JSON.parseObject(originalData);
            String key = object.getString("appid");
            // Setting the app id first makes getCurrentApi below return the API for this id, and
            // detaches the API cached for a different earlier id.
            WxApiHolder.setAppId(key);
            IWXAPI api = WxApiHolder.getCurrentApi(activity.getApplicationContext());
            // Only a WeChat app reporting a support level of at least 570425345 gets the request;
            // otherwise the API for this app id is removed and detached.
            if (api.getWXAppSupportAPI() >= 570425345) {
                PayReq req = new PayReq();
                req.appId = key;
                req.partnerId = object.getString("partnerid");
                req.prepayId = object.getString("prepayid");
                req.nonceStr = object.getString("noncestr");
                req.timeStamp = object.getString("timestamp");
                req.packageValue = object.getString("package");
                req.sign = object.getString("sign");

                if (!req.checkArgs()) {
                    cTask = Task.forError(new IllegalArgumentException("invalid params!"));
                } else {
                    // The source is created only after the request passes checkArgs and just
                    // before launch, so onResult has something to complete.
                    payResultSubscriber = Task.create();

                    Intent intent = BaseWXPayEntryActivity.createIntent(req);
                    // The action set by createIntent makes the entry activity send the request,
                    // and setClass points the intent at the app's own entry class.
                    intent.setClass(activity, payEntityClazz);
                    activity.startActivityForResult(intent, requestCode);

                    cTask = payResultSubscriber.getTask();
                }
            } else {
                WxApiHolder.removeApi(key);
                cTask = Task.forError(new UnsupportedOperationException("unsupported pay!"));
            }
        }
        return cTask;
    }

    /**
     * Looks up packageName + ".wxapi.WXPayEntryActivity", for example
     * com.example.app.wxapi.WXPayEntryActivity for package com.example.app. A missing class is
     * logged and yields null.
     */
    private Class<?> findWxPayEntryClass(Context context) {
        Class<?> wxEntryClass = null;
        try {
            String className = context.getPackageName() + ".wxapi.WXPayEntryActivity";
            BLog.dfmt("WechatPayTask", "wechat pay entity class: %s", className);
            wxEntryClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            ErrorLogger2.log(e);
        }
        return wxEntryClass;
    }

    /**
     * The outcome comes from the "ret" bundle, which holds the PayResp written by
     * BaseWXPayEntryActivity, and a bundle that fails to parse faults the task. The source is
     * cleared in every case, so a later call does nothing.
     */
    public void onResult(int resultCode, Intent data) {
        if (payResultSubscriber != null) {
            if (data == null) {
                // Without result data the pending source is cancelled and no response is
                // produced.
                payResultSubscriber.setCancelled();
                Log.w("WechatPayTask", "wx no result");
            } else {
                try {
                    PayResp respFromHost = new PayResp();
                    respFromHost.fromBundle(data.getBundleExtra("ret"));
                    payResultSubscriber.setResult(respFromHost);
                } catch (Exception e) {
                    payResultSubscriber.setError(e);
                }
            }

        }
        payResultSubscriber = null;
    }
}
