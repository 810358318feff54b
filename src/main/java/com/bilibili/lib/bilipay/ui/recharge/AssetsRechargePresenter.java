/*
 * Fetches the server parameters for an assets recharge and passes them on. pay() calls
 * requestAssetsPayParam. A non-null result goes to the view's showOrder, which starts the payment.
 * A null result or an error becomes a FAIL_GET_ASSETS_RECHARGE_PARAMS result, sent to the callback
 * registered under callbackId. The view builds this presenter and the constructor registers it
 * back on the view, so each holds the other from construction on. The requesting flag is shared by
 * pay() and its callback, and it turns away any pay() made while a request is pending.
 */
package com.bilibili.lib.bilipay.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import app.player.WeakCallback;
import app.player.CancellableState;
import app.player.CashierService;
import app.player.PaymentReporter;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.bilipay.BilipayResources;
import com.bilibili.lib.bilipay.domain.api.PaymentApiException;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;

public class AssetsRechargePresenter extends CancellableState implements RechargeContract.Presenter {

    private Context context;
    private RechargeContract.View2 view;
    private final PaymentReporter tracker;
    /**
     * Set before the api call and cleared first thing in both callback branches, so an empty or
     * failed request still lets the next pay() through.
     */
    private volatile boolean requesting;
    private CashierService api;
    /**
     * Key used by notifyResult to fetch the result callback, and the id passed to every tracker
     * report; the view passes its rechargeId here.
     */
    private int callbackId;

    public AssetsRechargePresenter(@NonNull AssetsRechargeView view, Context context, CashierService api, int callbackId) {
        super(view);
        this.context = context;
        this.view = view;
        this.api = api;
        this.callbackId = callbackId;
        tracker = PaymentReporter.getInstance();
        // This call is what sets the view's presenter field; the view only calls this constructor
        // and then relies on the field being set.
        this.view.setPresenter(this);
    }

    @Override
    public void pay(Context context, JSONObject param) {
        view.showLoading();
        // A second pay() during a request shows the reentrant tip and returns without calling the
        // api, leaving the callback to the request in flight.
        if (requesting) {
            ToastHelper.showShort(this.context, BilipayResources.BilipayStringResources.pay_tips_get_assets_recharge_param_reentrant);
            return;
        }
        requesting = true;
        api.requestAssetsPayParam(param, new WeakCallback<JSONObject>(this) {
            @Override
            public void handleSuccess(JSONObject result) {
                requesting = false;
                view.hideLoading();
                // A null result counts as a failure: the callback gets the empty-parameter tip as
                // its message and inside {"result": tip}, with no code key, and no tracker report
                // is made.
                if (result == null) {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("result", AssetsRechargePresenter.this.context.getString(BilipayResources.BilipayStringResources.pay_tips_get_assets_recharge_param_empty));
                    notifyResult(PaymentChannel.PayStatus.FAIL_GET_ASSETS_RECHARGE_PARAMS.code(), AssetsRechargePresenter.this.context.getString(
                                    BilipayResources.BilipayStringResources.pay_tips_get_assets_recharge_param_empty),
                            JSON.toJSONString(resultJson));
                } else {
                    // Only a non-null result reaches showOrder; the final true in the report below
                    // marks this request step as successful, while the error branch passes false.
                    view.showOrder(result);
                    if (tracker != null) {
                        tracker.reportPayProcess(param, "/payplatform/fund/out/recharge/req", "assetsRecharge", callbackId, false, true);
                    }
                }
            }

            @Override
            public void handleError(Throwable e) {
                requesting = false;
                view.hideLoading();
                // Stays -1 for any throwable that is not a PaymentApiException, giving {"result":
                // failed tip, "code": -1}; an api exception instead supplies its own code and
                // showMsg.
                long errorCode = -1;
                String errorMessage;
                if (e instanceof PaymentApiException) {
                    errorCode = ((PaymentApiException) e).code;
                    errorMessage = ((PaymentApiException) e).showMsg;
                } else {
                    errorMessage = AssetsRechargePresenter.this.context.getString(BilipayResources.BilipayStringResources.pay_tips_get_assets_recharge_param_failed);
                }
                JSONObject resultJson = new JSONObject();
                resultJson.put("result", errorMessage);
                resultJson.put("code", errorCode);
                notifyResult(PaymentChannel.PayStatus.FAIL_GET_ASSETS_RECHARGE_PARAMS.code(), errorMessage,
                        JSON.toJSONString(resultJson));
                if (tracker != null) {
                    tracker.reportPayProcess(param, "/payplatform/fund/out/recharge/req", "assetsRecharge", callbackId, false, false);
                }
            }
        });
    }

    /**
     * Builds an Intent whose only extra is callbackId, used as the lookup key for
     * popAssetsRechargeCallback; when that returns null the result goes nowhere.
     */
    private void notifyResult(int code, String message, String result) {
        Intent intent = new Intent();
        intent.putExtra("callbackId", callbackId);
        BiliPay.BiliPayCallback callback = BiliPay.popAssetsRechargeCallback(intent);
        if (null != callback) {
            callback.onPayResult(Integer.MIN_VALUE, code, message, Integer.MIN_VALUE, result);
        }
    }
}
