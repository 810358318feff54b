/*
 * Drives the cashier flow against a CashierRepository. requestPayChannels loads and shows the
 * channel list. payWithChannel stores the chosen ChannelInfo, finds the matching PaymentChannel in
 * PayChannelManager, fetches pay parameters, and then starts that channel. queryPayResult and
 * confirmUnknownPayStatus treat any order whose payStatus is "SUCCESS" as paid and report to
 * view.onPayResult using selectedChannel, so they depend on payWithChannel having run first. Most
 * repository outcomes are also reported through PaymentReporter, tagged with sourceId.
 */
package com.bilibili.lib.bilipay.ui.cashier;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.WeakCallback;
import app.player.CancellableState;
import app.player.CashierRepository;
import app.player.PaymentReporter;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.R;
import com.bilibili.lib.bilipay.domain.bean.cashier.CashierInfo;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelInfo;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;
import com.bilibili.lib.bilipay.domain.bean.cashier.ResultOrderPayment;
import com.bilibili.lib.bilipay.domain.bean.cashier.ResultQueryPay;
import com.bilibili.lib.bilipay.domain.cashier.channel.PayCallback;
import com.bilibili.lib.bilipay.domain.cashier.channel.PayChannelManager;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;

import java.util.List;

/**
 * Description:收银台的表示层
 */
public class CashierPresenterImpl extends CancellableState implements CashierContract.CashierPresenter {

    private CashierContract.CashierView view;
    private CashierRepository repository;
    /**
     * Defaults to the shared PayChannelManager instance.
     */
    private PayChannelManager channelManager = PayChannelManager.INSTANCE;
    private final PaymentReporter reporter;
    private int sourceId;
    @Nullable
    private ChannelInfo selectedChannel;
    @Nullable
    private PaymentChannel currentChannel;

    CashierPresenterImpl(@NonNull CashierContract.CashierView view, @NonNull CashierRepository repository, int sourceId) {
        super(view);
        this.view = view;
        this.repository = repository;
        this.sourceId = sourceId;
        this.reporter = PaymentReporter.getInstance();
        // Registers this presenter with the view as the last step of construction.
        this.view.setPresenter(this);
    }

    @Override
    public void requestPayChannels(final JSONObject params) {
        view.showLoading();
        repository.getCashierInfo(params, new WeakCallback<CashierInfo>(this) {
            @Override
            public void handleSuccess(CashierInfo cashierInfo) {
                // A null or empty channel list counts as a load error. In that case
                // showLoadError(null) is called without hideLoading, unlike the handleError path
                // below.
                if (cashierInfo.channels == null || cashierInfo.channels.size() == 0) {
                    view.showLoadError(null);
                } else {
                    view.hideLoading();
                    view.showCashierInfo(cashierInfo);
                }
                if (reporter != null) {
                    reporter.reportPayProcess(params,
                            "payplatform/pay/getPayChannel",
                            "", sourceId, isRequestInProgress(), true);
                }
            }

            @Override
            public void handleError(Throwable t) {
                view.hideLoading();
                view.showLoadError(t);
                if (reporter != null) {
                    reporter.reportPayProcess(params,
                            "payplatform/pay/getPayChannel",
                            "", sourceId, isRequestInProgress(), false);
                }
            }
        });
    }

    @Override
    public PaymentChannel payWithChannel(@NonNull ChannelInfo channelInfo, JSONObject params, @NonNull Context context, @NonNull PayCallback payCallback) {
        selectedChannel = channelInfo;
        // The channel is looked up by its payChannel name. If nothing matches, currentChannel is
        // null and sendPayRequest sends no request and returns null.
        currentChannel = channelManager.getPaymentChannel(channelInfo.payChannel);
        if (currentChannel != null) {
            currentChannel.setChannelInfo(channelInfo);
            currentChannel.setChannelName(channelInfo.payChannel);
        }
        return sendPayRequest(currentChannel, params, context, payCallback);
    }


    /**
     * Returns payChannel at once. Pay parameters arrive asynchronously, so start runs later in
     * handleSuccess, and the channel's PayCallback handles the payment from then on.
     */
    public PaymentChannel sendPayRequest(PaymentChannel payChannel, JSONObject params, @NonNull Context context, @NonNull PayCallback payCallback) {
        if (payChannel != null) {
            repository.getPayParam(params, new WeakCallback<ChannelPayInfo>(this) {
                @Override
                public void handleSuccess(ChannelPayInfo channelPayInfo) {
                    // Uses the parameter, not the currentChannel field, so a newer payWithChannel
                    // call made before this response arrives does not change which one is started.
                    payChannel.setPayInfo(channelPayInfo);
                    payChannel.start(context, payCallback);
                    if (reporter != null) {
                        reporter.reportPayProcess(params,
                                "payplatform/pay/pay",
                                "", sourceId,
                                isRequestInProgress(), true);
                    }
                }

                @Override
                public void handleError(Throwable t) {
                    // When pay parameters cannot be fetched, the channel is never started; the pay
                    // loading is hidden and the error is shown instead.
                    view.hidePayLoading();
                    view.showPayError(t);
                    if (reporter != null) {
                        reporter.reportPayProcess(params,
                                "payplatform/pay/pay",
                                "",
                                sourceId, isRequestInProgress(), false);
                    }
                }
            });
        }
        return payChannel;
    }

    @Override
    public void queryPayResult(Context context, String payType) {
        repository.queryPayResult(new WeakCallback<ResultQueryPay>(this) {
            @Override
            public void handleSuccess(ResultQueryPay resultQueryPay) {
                boolean paysuc = false;
                List<ResultOrderPayment> orders = resultQueryPay.orders;
                // Stops at the first order with payStatus "SUCCESS", and only if a channel is
                // selected. For example, orders [PENDING, SUCCESS] with a selected channel produce
                // one SUC result with action -1. With no selected channel, the same orders fall
                // through to the failure branch.
                if (orders != null && orders.size() > 0) {
                    for (ResultOrderPayment order : orders) {
                        if ("SUCCESS".equals(order.payStatus) && selectedChannel != null) {
                            paysuc = true;
                            view.onPayResult(selectedChannel.payChannelId, "支付成功",
                                    PaymentChannel.PayStatus.SUC.code(), Integer.MIN_VALUE, null, -1);
                            break;
                        }
                    }

                }

                if (!paysuc) {
                    // Default failure text. Only the payType "ali_withhold" replaces it with the
                    // sign-and-pay failure text.
                    int error = R.string.pay_fail_and_retry;
                    /*
                        自监控：查询订单结果为未支付成功时，上报至自监控平台
                    */
                    PaymentReporter.getInstance()
                            .getReporter()
                            .newEvent("payment_query_result", "query")
                            .putExtraString("payChannelId", selectedChannel != null ? ("" + selectedChannel.payChannelId) : "")
                            .putExtraString("customerId", "" + resultQueryPay.customerId)
                            .putExtraString("traceId", resultQueryPay.traceId)
                            .monitorByCount()
                            .report();

                    if (!TextUtils.isEmpty(payType) && "ali_withhold".equals(payType)) {
                        error = R.string.sign_and_pay_failed;
                    }
                    // Unlike the success call above, this failure result is skipped once the view
                    // is destroyed.
                    if (!view.isViewDestroyed()) {
                        view.onPayResult(selectedChannel != null ? selectedChannel.payChannelId : 0, context.getString(error),
                                PaymentChannel.PayStatus.FAIL_BILIPAY_ERROR.code(), Integer.MIN_VALUE, null, 0);
                    }
                }
                // Runs after both the success and failure branches.
                view.hidePayLoading();
                if (reporter != null) {
                    // Query reports pass selectedChannel where the channel and pay reports pass
                    // the request params.
                    reporter.reportPayProcess(selectedChannel,
                            "payplatform/pay/query", "",
                            sourceId, isRequestInProgress(), true);
                }
            }

            @Override
            public void handleError(Throwable t) {
                // Any query error is shown to the user as a plain payment failure, with status
                // FAIL_BILIPAY_ERROR and action 0.
                view.hidePayLoading();
                if (!view.isViewDestroyed()) {
                    view.onPayResult(selectedChannel != null ? selectedChannel.payChannelId : 0, "支付失败",
                            PaymentChannel.PayStatus.FAIL_BILIPAY_ERROR.code(), Integer.MIN_VALUE, null, 0);
                }

                if (reporter != null) {
                    reporter.reportPayProcess(selectedChannel, "payplatform/pay/query", "",
                                    sourceId, isRequestInProgress(), false);
                }
            }
        });
    }



    @Override
    public void queryPayStatusSilently() {
        // Both callbacks are empty, so this sends no view update and no report.
        repository.queryPayResult(new WeakCallback<ResultQueryPay>(this) {
            @Override
            public void handleSuccess(ResultQueryPay resultQueryPay) {
                // 静默查询，不关心返回，不需要反馈
            }

            @Override
            public void handleError(Throwable t) {
                // 静默查询，不关心返回，不需要反馈
            }
        });
    }

    @Override
    public void confirmUnknownPayStatus(Context context) {
        // Uses the same scan as queryPayResult, but does not hide the pay loading, check for a
        // destroyed view, or send a process report. Both the no-success branch and query errors
        // end with the UNKNOW_ALI_PAY_WITH_SIGN_SUC status.
        repository.queryPayResult(new WeakCallback<ResultQueryPay>(this) {
            @Override
            public void handleSuccess(ResultQueryPay resultQueryPay) {
                boolean paysuc = false;
                List<ResultOrderPayment> orders = resultQueryPay.orders;
                if (orders != null && orders.size() > 0) {
                    for (ResultOrderPayment order : orders) {
                        if ("SUCCESS".equals(order.payStatus) && selectedChannel != null) {
                            paysuc = true;
                            view.onPayResult(selectedChannel.payChannelId, "支付成功",
                                    PaymentChannel.PayStatus.SUC.code(), Integer.MIN_VALUE, null, -1);
                            break;
                        }
                    }
                }

                if (!paysuc) {
                    /*
                        自监控：查询订单结果为未支付成功时，上报至自监控平台
                    */
                    PaymentReporter.getInstance()
                            .getReporter()
                            .newEvent("payment_query_result", "query")
                            .putExtraString("payChannelId", selectedChannel != null ? ("" + selectedChannel.payChannelId) : "")
                            .putExtraString("customerId", "" + resultQueryPay.customerId)
                            .putExtraString("traceId", resultQueryPay.traceId)
                            .monitorByCount()
                            .report();
                    view.onPayResult(selectedChannel != null ? selectedChannel.payChannelId : 0, "支付状态未知",
                            PaymentChannel.PayStatus.UNKNOW_ALI_PAY_WITH_SIGN_SUC.code(), Integer.MIN_VALUE, null, 0);
                }
            }

            @Override
            public void handleError(Throwable t) {
                view.onPayResult(selectedChannel != null ? selectedChannel.payChannelId : 0, "支付状态未知",
                        PaymentChannel.PayStatus.UNKNOW_ALI_PAY_WITH_SIGN_SUC.code(), Integer.MIN_VALUE, null, 0);
            }

        });
    }


    @Override
    public boolean isRequestInProgress() {
        // Returns false when there is no repository.
        return repository != null ? repository.isRequestInProgress() : false;
    }
}
