package com.bilibili.lib.pay.recharge;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import app.player.R;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSON;
import com.bilibili.comm.charge.charge.RechargeOrderInfo;
import com.bilibili.comm.charge.charge.RechargeUiConfig;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;
import com.bilibili.lib.bilipay.ui.widget.LoadingDialog;
import com.bilibili.lib.pay.recharge.api.BiliPayApiService;
import com.bilibili.lib.pay.recharge.api.WalletInfo;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

/**
 * Pays an order with the account's B-coins: it reads the wallet, pays through the cashier when the
 * balance covers the order (asking first when the order passes the configured maximum), and
 * otherwise offers the recharge screen (request code 200, whose result the host activity takes).
 * The host activity closes once the order is paid, failed or given up.
 */
class RechargeController {

    private final Activity activity;
    private final RechargeOrderInfo orderInfo;
    @Nullable
    private final RechargeUiConfig uiConfig;
    private final OrderListenerAdapter listener;
    private LoadingDialog loading;

    RechargeController(Activity activity, RechargeOrderInfo orderInfo, @Nullable RechargeUiConfig uiConfig, OrderListenerAdapter listener) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.uiConfig = uiConfig;
        this.listener = listener;
        listener.onStart(orderInfo);
        loading = LoadingDialog.show(activity, activity.getString(R.string.pay_tips_loading), false);
        ServiceFactory.createService(BiliPayApiService.class).queryWalletInfo(accessKey()).enqueue(new ApiCallback<WalletInfo>() {
            @Override
            public boolean isCancel() {
                return RechargeController.this.activity.isFinishing();
            }

            @Override
            public void onSuccess(WalletInfo wallet) {
                dismissLoading();
                if (wallet != null && wallet.getTotalBalance() >= RechargeController.this.orderInfo.amount) {
                    onBalanceEnough();
                } else {
                    onBalanceNotEnough(wallet == null ? new WalletInfo() : wallet);
                }
            }

            @Override
            public void onError(Throwable t) {
                dismissLoading();
                fail(R.string.pay_bb_query_fialed);
            }
        });
    }

    OrderListenerAdapter getListener() {
        return listener;
    }

    void dismissLoading() {
        if (loading != null) loading.dismiss();
        loading = null;
    }

    private String accessKey() {
        return BiliAccount.getInstance(activity).getAccessKey();
    }

    private void onBalanceEnough() {
        listener.onBalanceEnough(orderInfo);
        if (uiConfig == null || uiConfig.maxConsumptionValue < 0 || orderInfo.amount <= uiConfig.maxConsumptionValue) {
            pay();
            return;
        }
        listener.onLargeAmount(orderInfo);
        RechargeUiConfig.TooLargeDialogInfo texts = uiConfig.tooLargeDialog != null ? uiConfig.tooLargeDialog : new RechargeUiConfig.TooLargeDialogInfo();
        dialog(texts.title, texts.message, R.string.pay_notice, texts.negative, texts.positive, R.string.pay_ensure, () -> {
            listener.onLargeAmountConfirm(orderInfo);
            pay();
        }, () -> listener.onLargeAmountCancel(orderInfo));
    }

    private void onBalanceNotEnough(WalletInfo wallet) {
        RechargeUiConfig.NotEnoughDialogInfo texts = uiConfig != null && uiConfig.notEnoughDialog != null ? uiConfig.notEnoughDialog : new RechargeUiConfig.NotEnoughDialogInfo();
        dialog(texts.title, texts.message, R.string.pay_bb_not_enough_title, texts.negative, texts.positive, R.string.pay_recharge_immediately, () -> {
            listener.onRechargeJump(orderInfo);
            Router.getGlobal().withContext(activity).withExtra("isPreCharge", true)
                    .withExtra("orderInfo", JSON.toJSONString(orderInfo))
                    .withExtra("userWallet", JSON.toJSONString(wallet)).forResult(200).open("activity://pay/recharge");
        }, () -> listener.onRechargeCancel(orderInfo));
    }

    /** A dialog with the configured texts or the defaults; cancelling it closes the host. */
    private void dialog(@Nullable String title, @Nullable String message, int defaultTitle, @Nullable String negative,
                        @Nullable String positive, int defaultPositive, Runnable onPositive, Runnable onNegative) {
        new AlertDialog.Builder(activity)
                .setTitle(title != null ? title : activity.getString(defaultTitle))
                .setMessage(message != null ? message : activity.getString(R.string.pay_not_sufficient_bcoin_desc, orderInfo.amount))
                .setCancelable(false)
                .setPositiveButton(positive != null ? positive : activity.getString(defaultPositive), (d, which) -> onPositive.run())
                .setNegativeButton(negative != null ? negative : activity.getString(R.string.pay_cancel), (d, which) -> {
                    onNegative.run();
                    activity.onBackPressed();
                })
                .show();
    }

    /** Pays the order through the cashier; the outcome shows and the host closes. */
    private void pay() {
        listener.onDirectPay(orderInfo);
        BiliPay.payment(activity, JSON.toJSONString(orderInfo), accessKey(), (channelId, payStatus, msg, payCode, payCodeMsg) -> {
            if (payStatus == PaymentChannel.PayStatus.SUC.code()) {
                ToastHelper.showShort(activity, R.string.pay_bb_recharge_success);
                listener.onPaySuccess(orderInfo);
                activity.setResult(Activity.RESULT_OK);
                activity.onBackPressed();
            } else {
                fail(R.string.pay_bb_quick_pay_failed);
            }
        });
    }

    private void fail(int message) {
        String text = activity.getString(message);
        ToastHelper.showShort(activity, text);
        listener.onPayFailed(orderInfo, text);
        activity.onBackPressed();
    }

    /** The order's steps, each told to the host; override the ones it follows. */
    public static class OrderListenerAdapter {
        public void onStart(RechargeOrderInfo orderInfo) {
        }

        public void onBalanceEnough(RechargeOrderInfo orderInfo) {
        }

        public void onLargeAmount(RechargeOrderInfo orderInfo) {
        }

        public void onLargeAmountCancel(RechargeOrderInfo orderInfo) {
        }

        public void onLargeAmountConfirm(RechargeOrderInfo orderInfo) {
        }

        public void onDirectPay(RechargeOrderInfo orderInfo) {
        }

        public void onPaySuccess(RechargeOrderInfo orderInfo) {
        }

        public void onPayFailed(RechargeOrderInfo orderInfo, String errorMsg) {
        }

        public void onRechargeCancel(RechargeOrderInfo orderInfo) {
        }

        public void onRechargeJump(RechargeOrderInfo orderInfo) {
        }

        public void onRechargeResult(RechargeOrderInfo orderInfo, float rechargeValue, int payMethod, String rechargeOrderNo) {
        }
    }
}
