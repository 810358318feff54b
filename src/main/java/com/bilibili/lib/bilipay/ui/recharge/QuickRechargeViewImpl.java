/*
 * Hosts a quick recharge in an activity. The constructor builds the presenter. When the pay
 * feature switch is on and the activity is live, it also reports a FAIL_TEENAGERS_INTERCEPT result
 * to the recharge callback, and startRecharge then does nothing. startRecharge parses the caller's
 * JSON and hands it to the presenter, which calls back into the loading, dismiss and error
 * methods. Any dismissal of the loading dialog, by the presenter or by the user cancelling it,
 * asks the presenter to query the result and then clears BiliPay's quick-recharge context and
 * track id. The host forwards onActivityResult here for the payment channel.
 */
package com.bilibili.lib.bilipay.ui.recharge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import app.player.AppResources10;
import app.player.CashierServiceImpl;
import app.player.PaymentReporter;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.bilipay.BilipayResources;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;
import com.bilibili.lib.bilipay.ui.widget.LoadingDialog;
import com.bilibili.lib.bilipay.utils.FeatureSwitchUtils;

import java.lang.ref.WeakReference;

public class QuickRechargeViewImpl implements QuickRechargeContract.QuickRechargeView {

    private QuickRechargeContract.QuickRechargePresenter presenter;
    private WeakReference<Activity> activityRef;
    private LoadingDialog dialog;
    private String jsonParams;
    private int rechargeId;
    private final PaymentReporter tracker;

    public QuickRechargeViewImpl(Activity activity, String jsonParams, String accessKey, int rechargeId) {
        activityRef = new WeakReference<>(activity);
        this.jsonParams = jsonParams;
        this.rechargeId = rechargeId;
        tracker = PaymentReporter.getInstance();
        // Constructing the presenter sets this view's presenter field through setPresenter.
        new QuickRechargePresenterImpl(this, activityRef.get(), new CashierServiceImpl(activityRef.get()), accessKey, rechargeId).reset();
        // The intercept is sent only with a live activity, because its message string is read from
        // that activity.
        if (FeatureSwitchUtils.isPaySwitchOn() && isActive()) {
            FeatureSwitchUtils.init(activityRef.get());
            notifyTeenagersIntercept();
        }
    }

    public void startRecharge() {
        // The feature switch blocks the request here, matching the intercept result the
        // constructor sends.
        if (TextUtils.isEmpty(jsonParams) || FeatureSwitchUtils.isPaySwitchOn()) {
            return;
        }

        JSONObject param = JSON.parseObject(jsonParams);
        presenter.startRecharge(activityRef.get(), param);
    }

    @Override
    public void setPresenter(QuickRechargeContract.QuickRechargePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        if (!isActive()) {
            return;
        }
        if (tracker != null) {
            // A startPay report is made each time the dialog is shown, including each reuse of the
            // same dialog.
            tracker.reportPayProcess(jsonParams, "startPay", "quickRecharge", rechargeId, false, false);
        }
        if (dialog == null) {
            dialog = LoadingDialog.show(activityRef.get(), activityRef.get().getString(AppResources10.StringResources.pay_handle_loading2), true);
            // Touching outside cannot close the dialog; cancelling it dismisses it, and every
            // dismissal runs dismissListener.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialogInterface -> dialog.dismiss());
            dialog.setOnDismissListener(dismissListener);
        } else {
            dialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        // There is no activity check here, so the dialog is dismissed even after the activity has
        // begun finishing.
        if (null == dialog) {
            return;
        }
        dialog.dismiss();
    }

    @Override
    public void showError(String error) {
        if (!TextUtils.isEmpty(error) && isActive()) {
            ToastHelper.showLong(activityRef.get(), error);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == presenter) {
            return;
        }
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The presenter queries only while its attempt is unresolved, so a dismissal after a
            // channel result causes no query.
            if (null != presenter) {
                presenter.queryPayResult();
            }
            // This cleanup runs on every dismissal, whatever the payment outcome.
            BiliPay.removeQuickRechargeContext(activityRef.get());
            BiliPay.clearTrackId(rechargeId);
        }
    };

    public boolean isActive() {
        return activityRef != null
                && activityRef.get() != null
                && !activityRef.get().isFinishing();
    }

    /**
     * The tip string is sent both as the message and as rechargeResult in the JSON; nothing is
     * sent when no callback is registered under rechargeId.
     */
    private void notifyTeenagersIntercept() {
        Intent intent = new Intent();
        intent.putExtra("callbackId", rechargeId);
        BiliPay.BiliPayRechargeCallback callback = BiliPay.popRechargeCallback(intent);
        if (null != callback) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("rechargeResult", activityRef.get().getString(BilipayResources.BilipayStringResources.teenagers_mode_tip));
            callback.onRechargeResult(PaymentChannel.PayStatus.FAIL_TEENAGERS_INTERCEPT.code(),
                    activityRef.get().getString(BilipayResources.BilipayStringResources.teenagers_mode_tip),
                    JSONObject.toJSONString(resultJson));
        }
    }
}
