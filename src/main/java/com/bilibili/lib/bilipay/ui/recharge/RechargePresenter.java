/*
 * Drives a recharge panel: it loads panel data, requests payment data, launches payment through
 * BiliPay and then polls the recharge result. onPanelResult stores the caller's params, which
 * getPanelParams returns and onPanelInfo may extend with a feeType. After a successful payment,
 * queryOrderStatus and onQueryFailed call each other, sharing retryCount. This continues until a
 * query reports status 4 or the retry limit is passed. Every outcome reaches the user only through
 * the view's methods.
 */
package com.bilibili.lib.bilipay.ui.recharge;

import android.app.Activity;
import android.text.TextUtils;

import app.player.WeakCallback;
import app.player.CancellableState;
import app.player.CashierService;
import app.player.HandlerFactory;
import app.player.ResultCallback3;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.bilipay.domain.api.PaymentApiException;
import com.bilibili.lib.bilipay.domain.bean.cashier.ResultQueryRecharge;
import com.bilibili.lib.bilipay.domain.bean.recharge.RechargePanelInfo;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;

public class RechargePresenter extends CancellableState implements RechargePanelContract.RechargePanelPresenter {
    private RechargePanelContract.RechargePanelView view;
    private CashierService rechargeService;
    private JSONObject params;
    /**
     * Number of result queries made since the last successful payment. It is reset in startPanel's
     * callback and incremented inside each scheduled query.
     */
    private int retryCount = 0;

    /**
     * Chooses how a confirmed recharge is shown: showPayResult when true, otherwise showEmpty
     * followed by showError.
     */
    private boolean useDialogFlow;


    public RechargePresenter(RechargePanelContract.RechargePanelView view, CashierService rechargeService, boolean useDialogFlow) {
        super(view);
        this.view = view;
        this.useDialogFlow = useDialogFlow;
        this.rechargeService = rechargeService;
        // Registers itself with the view, so the view can call into this presenter from here on.
        this.view.setPresenter(this);
    }

    @Override
    public void onPanelResult(JSONObject params) {
        // Stored as given. The panel request below works on a clone, so the three extra keys never
        // reach this stored object.
        this.params = params;

        view.setupToolbar();

        JSONObject panelParams = (JSONObject) params.clone();
        panelParams.put("platformType", 2);
        panelParams.put("panelType", 2);
        panelParams.put("timestamp", System.currentTimeMillis());
        rechargeService.getRechargePanelInfo(panelParams, new WeakCallback(this) {
            @Override
            public void handleSuccess(Object data) {
                onPanelInfo((RechargePanelInfo) data);
            }

            public void onPanelInfo(RechargePanelInfo rechargePanelInfo) {
                view.dismissLoading();
                view.showPanelInfo(rechargePanelInfo);
                // A feeType already in the caller's params is kept; only a missing or empty one is
                // filled from the panel response.
                if (TextUtils.isEmpty(RechargePresenter.this.params.getString("feeType"))){
                    RechargePresenter.this.params.put("feeType", rechargePanelInfo.feeType);
                }
            }

            @Override
            public void handleError(Throwable throwable) {
                view.dismissLoading();
                view.showThrowable(throwable);
            }
        });
    }

    @Override
    public void onPanelError(JSONObject params) {
        rechargeService.requestRechargePayment(params, new WeakCallback(this) {
            @Override
            public void handleSuccess(Object data) {
                onPayData((JSONObject) data);
            }

            public void onPayData(JSONObject payData) {
                view.showData(payData);
            }

            @Override
            public void handleError(Throwable throwable) {
                // Only a PaymentApiException supplies a message; any other error shows a toast
                // with an empty string.
                String msg = PaymentApiException.class.isInstance(throwable)
                    ? ((PaymentApiException) throwable).showMsg
                    : "";
                view.showToast(msg);
            }
        });
    }

    @Override
    public void startPanel(Activity activity, String orderCallbackUrl) {
        // The result callback calls showRetry first whatever the outcome, then branches on the pay
        // status.
        BiliPay.payment(activity, orderCallbackUrl, (requestCode, payStatus, errorCode, extraCode, extraMsg) -> {
            view.showRetry();
            if (payStatus == PaymentChannel.PayStatus.SUC.ordinal()) {
                // Each successful payment restarts polling with a fresh count.
                retryCount = 0;
                queryOrderStatus();
            } else {
                // Any status other than SUC ends the flow here without polling.
                view.dismissLoading();
                view.showCancel();
                view.showStatus(2);
                view.showContent();
            }
        });
    }

    @Override
    public JSONObject getPanelParams() {
        return params;
    }

    private void queryOrderStatus() {
        // Each poll is scheduled with a delay argument of 300. retryCount is incremented inside
        // the scheduled task, so it rises only when a query actually runs.
        HandlerFactory.postDelayed(0,
            () -> {
                retryCount++;
                rechargeService.queryRechargeResult(new ResultCallback3<ResultQueryRecharge>() {
                    @Override
                    public void onSuccess(ResultQueryRecharge resultQueryRecharge) {
                        // Only a rechargeStatus of 4 ends polling as a success; any other status
                        // is handled like a failed request.
                        if (resultQueryRecharge.rechargeStatus == 4) {
                            showRechargeSuccess();
                        } else {
                            onQueryFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        onQueryFailed();
                    }
                });
            }, 300);
    }

    private void showRechargeSuccess() {
        view.showContent();
        view.showStatus(1);
        view.dismissLoading();

        if (useDialogFlow) {
            view.showPayResult();
        }
        else {
            view.showEmpty();
            view.showError();
        }
    }

    private void onQueryFailed() {
        // Because the count rises before each query, this allows six queries in total. The sixth
        // leaves retryCount at 6, which fails the check and ends polling in the network error
        // state.
        if (retryCount <= 5) {
            queryOrderStatus();
        } else {
            view.showContent();
            view.showStatus(2);
            view.dismissLoading();
            view.showCancel();
            view.showNetworkError();
        }
    }

}
