/*
 * Drives an assets recharge from a host activity or fragment. The constructor creates the
 * presenter. startRecharge adds device and app details to the caller's JSON and passes it to the
 * presenter, which calls back into showLoading, hideLoading and showOrder. showOrder sets the
 * access key and starts the cross-process payment with the caller's callback and payCallbackId.
 * rechargeId goes to the presenter for its own failure callback and reports. The activity is held
 * weakly, and every UI step except hideLoading first checks that it exists and is not finishing.
 */
package com.bilibili.lib.bilipay.ui.recharge;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import app.player.CashierServiceImpl;
import app.player.PaymentReporter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.bilipay.ui.widget.LoadingDialog;
import com.bilibili.lib.bilipay.utils.AppUtils;
import com.bilibili.lib.bilipay.utils.FeatureSwitchUtils;
import com.bilibili.lib.bilipay.utils.NetworkUtils;

import java.lang.ref.WeakReference;

public class AssetsRechargeView implements RechargeContract.View2 {

    private RechargeContract.Presenter presenter;
    /**
     * Weak, so isActive() must confirm it was not cleared before any use.
     */
    private WeakReference<Activity> activityRef;
    private Fragment fragment;
    private String jsonParams;
    private String accessKey;
    private BiliPay.BiliPayCallback callback;
    private int rechargeId;
    /**
     * Travels with the caller's callback into paymentCrossProcess, separate from rechargeId, which
     * keys the presenter's failure callback.
     */
    private int payCallbackId;
    private LoadingDialog dialog;
    private final PaymentReporter tracker;

    public AssetsRechargeView(Activity activity, String jsonParams, String accessKey, BiliPay.BiliPayCallback callback, int rechargeId, int payCallbackId) {
        activityRef = new WeakReference<>(activity);
        this.jsonParams = jsonParams;
        this.callback = callback;
        this.rechargeId = rechargeId;
        this.payCallbackId = payCallbackId;
        this.accessKey = accessKey;
        tracker = PaymentReporter.getInstance();
        // The presenter's constructor calls setPresenter on this view, so after this line the
        // presenter is reachable only through that field.
        new AssetsRechargePresenter(this, activityRef.get(), new CashierServiceImpl(activityRef.get()), rechargeId).reset();
    }

    public AssetsRechargeView(Fragment fragment, String jsonParams, String accessKey, BiliPay.BiliPayCallback callback, int rechargeId, int payCallbackId) {
        // getActivity() is null for a fragment not attached to an activity; isActive() then stays
        // false and startRecharge does nothing.
        activityRef = new WeakReference<>(fragment.getActivity());
        this.fragment = fragment;
        this.jsonParams = jsonParams;
        this.callback = callback;
        this.rechargeId = rechargeId;
        this.payCallbackId = payCallbackId;
        this.accessKey = accessKey;
        tracker = PaymentReporter.getInstance();
        new AssetsRechargePresenter(this, activityRef.get(), new CashierServiceImpl(activityRef.get()), rechargeId).reset();
    }

    public void startRecharge() {
        // Nothing happens with null or empty parameters, with the pay feature switch on, or
        // without a live activity.
        if (TextUtils.isEmpty(jsonParams) || FeatureSwitchUtils.isPaySwitchOn() || !isActive()) {
            return;
        }
        Context context = activityRef.get().getApplicationContext();
        // Parsing yields a new object on each call, so the keys added below go only into this
        // request and never into jsonParams; malformed JSON makes fastjson throw here.
        JSONObject param = JSON.parseObject(jsonParams);
        param.put("sdkVersion", "1.1.9");
        param.put("network", NetworkUtils.getActiveNetworkType(context).toString());
        param.put("device", "ANDROID");
        param.put("appName", AppUtils.getCurrentProcessName(context));
        // The version is looked up by the current process name, the same value sent as appName.
        param.put("appVersion", AppUtils.getVersionCode(context, AppUtils.getCurrentProcessName(context)));
        presenter.pay(activityRef.get(), param);
        if (tracker != null) {
            // The start report is made after pay() has issued its request, always with the success
            // flag false.
            tracker.reportPayProcess(param, "startAssetsRecharge", "assetsRecharge", rechargeId, false, false);
        }
    }

    @Override
    public void showLoading() {
        if (!isActive()) {
            return;
        }
        if (dialog == null) {
            // Created once and reused afterwards; cancelling it only dismisses the dialog and
            // leaves the pending request running.
            dialog = LoadingDialog.show(activityRef.get(), "", true);
            dialog.setOnCancelListener(dialogInterface -> AssetsRechargeView.this.dialog.dismiss());
        } else {
            dialog.show();
        }
    }

    @Override
    public void hideLoading() {
        // Skips when no dialog was ever created or it is already closed; there is no activity
        // check here.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showOrder(@NonNull JSONObject params) {
        if (!isActive()) {
            return;
        }
        // The access key becomes BiliPay's default before launching; a fragment, when one was
        // given, is used as the launching host instead of the activity.
        BiliPay.configDefaultAccessKey(accessKey);
        if (fragment != null) {
            BiliPay.paymentCrossProcess(fragment, params.toString(), callback, payCallbackId);
        } else {
            BiliPay.paymentCrossProcess(activityRef.get(), params.toString(), callback, payCallbackId);
        }
    }

    @Override
    public void setPresenter(RechargeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private boolean isActive() {
        return activityRef != null
                && activityRef.get() != null
                && !activityRef.get().isFinishing();
    }
}
