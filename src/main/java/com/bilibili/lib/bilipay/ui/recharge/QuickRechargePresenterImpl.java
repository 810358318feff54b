/*
 * Runs a quick recharge in steps. startRecharge asks the server for an order, picks the payment
 * channel named by its payChannel and fills in an access key. payWithChannel then fetches channel
 * pay info and starts that channel, whose PayCallback maps the outcome onto a recharge result.
 * Outcomes go to the recharge callback registered under rechargeId, and failures also show an
 * error through the view. The shared paying flag stays true while an attempt is unresolved;
 * queryPayResult, run when the view's loading dialog is dismissed, checks the order status only in
 * that case. One resultJson object is reused for every reported result, with rechargeResult
 * overwritten each time.
 */
package com.bilibili.lib.bilipay.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.WeakCallback;
import app.player.CancellableState;
import app.player.CashierService;
import app.player.PaymentReporter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.bilipay.BilipayResources;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;
import com.bilibili.lib.bilipay.domain.bean.cashier.ResultOrderPayment;
import com.bilibili.lib.bilipay.domain.bean.cashier.ResultQueryPay;
import com.bilibili.lib.bilipay.domain.cashier.channel.PayCallback;
import com.bilibili.lib.bilipay.domain.cashier.channel.PayChannelManager;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;
import com.bilibili.lib.router.Router;

/**
 * 组合快捷支付 Presenter
 */
public class QuickRechargePresenterImpl extends CancellableState implements QuickRechargeContract.QuickRechargePresenter {
    private Context context;
    private QuickRechargeContract.QuickRechargeView view;
    /**
     * Shared instance mapping the order's payChannel string to a PaymentChannel; a null lookup
     * result is checked by the caller.
     */
    PayChannelManager channelManager = PayChannelManager.INSTANCE;
    /**
     * Replaced by each order's lookup and null when nothing matched; kept so onActivityResult can
     * forward to the running channel.
     */
    private PaymentChannel paymentChannel;
    private CashierService api;
    private final PaymentReporter tracker;
    private int rechargeId;
    private JSONObject resultJson = new JSONObject();
    /**
     * Set at the start of each attempt and cleared before each path dismisses the loading dialog;
     * queryPayResult depends on that order.
     */
    private volatile boolean paying;
    /**
     * Fallback used only when the order carries no non-empty access key of its own.
     */
    private String accessKey;

    public QuickRechargePresenterImpl(QuickRechargeContract.QuickRechargeView view, Context context, CashierService api, String accessKey, int rechargeId) {
        super(view);
        this.context = context;
        this.view = view;
        this.api = api;
        this.rechargeId = rechargeId;
        this.accessKey = accessKey;
        tracker = PaymentReporter.getInstance();
        this.view.setPresenter(this);
    }

    @Override
    public void startRecharge(@NonNull Context context, @NonNull final JSONObject params) {
        view.showLoading();
        // Set before the request, so closing the loading dialog while the request or channel is
        // pending makes queryPayResult check the order.
        paying = true;
        api.requestPayParamByCustomer(params, new WeakCallback<JSONObject>(this) {
            @Override
            public void handleSuccess(JSONObject order) {
                // A missing order or one without payChannel fails at once; paying is cleared
                // before dismissLoading so the dismissal does not also reach queryPayResult and
                // send a second result.
                if (order == null || !order.containsKey("payChannel")) {
                    paying = false;
                    resultJson.put("rechargeResult", "payParam is empty");
                    callRechargeCallback(PaymentChannel.PayStatus.RECHARGE_FAIL.code(),
                            QuickRechargePresenterImpl.this.context.getString(BilipayResources.BilipayStringResources.pay_init_payment_info_error),
                            JSON.toJSONString(resultJson));
                    view.dismissLoading();
                    view.showError(QuickRechargePresenterImpl.this.context.getString(BilipayResources.BilipayStringResources.pay_init_payment_info_error));
                } else {
                    String payChannel = order.getString("payChannel");
                    paymentChannel = channelManager.getPaymentChannel(payChannel);
                    // Precedence: a non-empty key in the order wins, otherwise the constructor's
                    // key, otherwise the value fetched through the global router; for example, an
                    // order without accessKey and a null constructor key gets the router value.
                    if (!order.containsKey("accessKey") || TextUtils.isEmpty(order.getString("accessKey"))) {
                        if (TextUtils.isEmpty(accessKey)) {
                            order.put("accessKey", Router.getGlobal().get("action://main/account/access-key/"));
                        } else {
                            order.put("accessKey", accessKey);
                        }
                    }
                    // With no matching channel nothing is started and paying stays true, so a
                    // later dismissal of the dialog leads to queryPayResult.
                    if (paymentChannel != null) {
                        payWithChannel(paymentChannel, order, context, new PayCallback() {
                            @Override
                            public void onResult(PaymentChannel.PayStatus status, String message, int channelCode, String payResult) {
                                // Cleared before dismissLoading, because the dismissal reaches
                                // queryPayResult through the view's listener and must find paying
                                // false so that no second result is sent.
                                paying = false;
                                view.dismissLoading();
                                // SUC keeps the SUC code; FAIL_CHANNEL_UNSUPPORT and every other
                                // status become RECHARGE_FAIL, the former showing the channel's
                                // own message and the rest the retry tip.
                                switch (status) {
                                    case SUC:
                                        resultJson.put("rechargeResult", "recharge success");
                                        callRechargeCallback(PaymentChannel.PayStatus.SUC.code(), "充值成功", JSON.toJSONString(resultJson));
                                        break;
                                    case FAIL_CHANNEL_UNSUPPORT:
                                        resultJson.put("rechargeResult", "recharge fail");
                                        callRechargeCallback(PaymentChannel.PayStatus.RECHARGE_FAIL.code(), "支付渠道不支持", JSON.toJSONString(resultJson));
                                        view.showError(message);
                                        break;
                                    default:
                                        resultJson.put("rechargeResult", "recharge fail");
                                        callRechargeCallback(PaymentChannel.PayStatus.RECHARGE_FAIL.code(),
                                                QuickRechargePresenterImpl.this.context.getString(BilipayResources.BilipayStringResources.pay_fail_and_retry),
                                                JSON.toJSONString(resultJson));
                                        view.showError(QuickRechargePresenterImpl.this.context.getString(BilipayResources.BilipayStringResources.pay_fail_and_retry));
                                }

                                // the access key is kept out of the monitoring report
                                JSONObject reportedOrder = (JSONObject) order.clone();
                                reportedOrder.remove("accessKey");
                                PaymentReporter.getInstance()
                                        .getReporter().newEvent("payment_sdk_result", "quickRecharge")
                                        .putExtraString("payChannel", payChannel)
                                        .putExtraString("payStatus", status.code() + "")
                                        .putExtraString("channelCode", channelCode + "")
                                        .putExtraString("payOrderParam", reportedOrder.toJSONString())
                                        .putExtraString("channelResult", payResult)
                                        .monitorByCount()
                                        .report();

                                if (tracker != null) {
                                    // Success here means exactly status SUC, and the report
                                    // carries the original request params rather than the order.
                                    tracker.reportPayProcess(params, "payResult", "quickRecharge", rechargeId, false, status.equals(PaymentChannel.PayStatus.SUC));
                                }
                            }
                        });
                    }

                    // Runs once an order with payChannel arrives, before the channel finishes and
                    // whether or not a channel matched, so it records only that the order request
                    // succeeded.
                    if (tracker != null) {
                        tracker.reportPayProcess(params, "/paywallet/recharge/requestServiceRecharge", "quickRecharge", rechargeId, false, true);
                    }
                }
            }

            @Override
            public void handleError(Throwable e) {
                paying = false;
                // The exception message, which may be null, becomes rechargeResult, while the
                // callback text is the generic init-error string.
                resultJson.put("rechargeResult", e.getMessage());
                callRechargeCallback(PaymentChannel.PayStatus.RECHARGE_FAIL.code(), QuickRechargePresenterImpl.this.context.getString(BilipayResources.BilipayStringResources.pay_init_payment_info_error),
                        JSON.toJSONString(resultJson));
                view.dismissLoading();
                view.showError(QuickRechargePresenterImpl.this.context.getString(BilipayResources.BilipayStringResources.pay_init_payment_info_error));
                if (tracker != null) {
                    tracker.reportPayProcess(params, "/paywallet/recharge/requestServiceRecharge", "quickRecharge", rechargeId, false, false);
                }
            }
        });
    }

    /**
     * Fetches pay info for the order and starts the channel with it, passing the given PayCallback
     * through; returns the given channel unchanged, and a null channel causes no request at all.
     */
    public PaymentChannel payWithChannel(PaymentChannel paymentChannel, final JSONObject params, @NonNull final Context context, @NonNull final PayCallback callback) {
        if (paymentChannel != null) {
            api.getPayParam(params, new WeakCallback<ChannelPayInfo>(this) {
                @Override
                public void handleSuccess(final ChannelPayInfo info) {
                    // setPayInfo comes before start so the channel holds this order's info when it
                    // begins.
                    paymentChannel.setPayInfo(info);
                    paymentChannel.start(context, callback);
                    if (tracker != null) {
                        tracker.reportPayProcess(params, "/payplatform/pay/pay", "quickRecharge", rechargeId, false, true);
                    }
                }

                @Override
                public void handleError(Throwable e) {
                    // A failure to get pay info ends the attempt the same way as a failed order
                    // request, with paying cleared before the dialog is dismissed.
                    paying = false;
                    resultJson.put("rechargeResult", e.getMessage());
                    callRechargeCallback(PaymentChannel.PayStatus.RECHARGE_FAIL.code(), QuickRechargePresenterImpl.this.context.getString(BilipayResources.BilipayStringResources.pay_init_payment_info_error),
                            JSON.toJSONString(resultJson));
                    view.dismissLoading();
                    view.showError(QuickRechargePresenterImpl.this.context.getString(BilipayResources.BilipayStringResources.pay_init_payment_info_error));
                    if (tracker != null) {
                        tracker.reportPayProcess(params, "/payplatform/pay/pay", "quickRecharge", rechargeId, false, false);
                    }
                }
            });
        }

        return paymentChannel;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any channel has been chosen are ignored.
        if (null != paymentChannel) {
            paymentChannel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void queryPayResult() {
        // Runs only while an attempt is unresolved, and clears paying at once, so repeated
        // dismissals query at most once per attempt.
        if (paying) {
            paying = false;
            api.queryPayResult(new WeakCallback<ResultQueryPay>(this) {
                @Override
                public void handleSuccess(ResultQueryPay result) {
                    boolean payResult = false;
                    // The first order whose payStatus is "SUCCESS" gives a SUC result and ends the
                    // scan; a null or empty list, or a list with no success, falls through to
                    // RECHARGE_FAIL. For example, orders with some other status followed by one
                    // with SUCCESS give success.
                    if (result.orders != null && result.orders.size() > 0) {
                        for (ResultOrderPayment payment : result.orders) {
                            if ("SUCCESS".equals(payment.payStatus)) {
                                resultJson.put("rechargeResult", "recharge success");
                                callRechargeCallback(PaymentChannel.PayStatus.SUC.code(), "充值成功", JSON.toJSONString(resultJson));
                                payResult = true;
                                break;
                            }
                        }
                    }

                    if (!payResult) {
                        resultJson.put("rechargeResult", "recharge fail");
                        callRechargeCallback(PaymentChannel.PayStatus.RECHARGE_FAIL.code(),
                                context.getString(BilipayResources.BilipayStringResources.pay_fail_and_retry),
                                JSON.toJSONString(resultJson));
                        view.showError(context.getString(BilipayResources.BilipayStringResources.pay_fail_and_retry));
                    }
                    if (tracker != null) {
                        // Query reports carry resultJson instead of the request params, and mark
                        // success true whenever the query answered, even if the payment itself
                        // failed.
                        tracker.reportPayProcess(resultJson, "/payplatform/pay/query", "quickRecharge", rechargeId, false, true);
                    }
                }

                @Override
                public void handleError(Throwable e) {
                    // A failed query reports RECHARGE_FAIL with the retry tip; paying was already
                    // cleared, so this attempt is not queried again.
                    resultJson.put("rechargeResult", e.getMessage());
                    callRechargeCallback(PaymentChannel.PayStatus.RECHARGE_FAIL.code(),
                            context.getString(BilipayResources.BilipayStringResources.pay_fail_and_retry),
                            JSON.toJSONString(resultJson));
                    view.showError(context.getString(BilipayResources.BilipayStringResources.pay_fail_and_retry));
                    if (tracker != null) {
                        tracker.reportPayProcess(resultJson, "/payplatform/pay/query", "quickRecharge", rechargeId, false, false);
                    }
                }
            });
        }
    }

    /**
     * Looks up the recharge callback through a callbackId extra set to rechargeId; if BiliPay
     * returns none, the result is not delivered.
     */
    public void callRechargeCallback(int code, String message, String result) {
        Intent intent = new Intent();
        intent.putExtra("callbackId", rechargeId);
        BiliPay.BiliPayRechargeCallback callback = BiliPay.popRechargeCallback(intent);
        if (null != callback) {
            callback.onRechargeResult(code, message, result);
        }
    }
}
