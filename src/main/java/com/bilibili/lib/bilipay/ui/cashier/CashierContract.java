/*
 * Defines the two sides of the cashier screen. The view is handed its presenter and receives
 * loading, error, channel-info and pay-result calls. The presenter is cancellable and loads
 * channels, starts a payment through a chosen channel, and queries or confirms the payment status.
 * In CashierPresenterImpl, each presenter request answers asynchronously through these view
 * methods.
 */
package com.bilibili.lib.bilipay.ui.cashier;

import android.content.Context;

import app.player.Cancellable2;
import app.player.Consumer;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.domain.bean.cashier.CashierInfo;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelInfo;
import com.bilibili.lib.bilipay.domain.cashier.channel.PayCallback;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;

import org.jetbrains.annotations.Nullable;

/**
 * Description:收银台契约类
 */
public class CashierContract {

    /**
     * CashierPresenterImpl hands itself to the view through setPresenter inside its constructor.
     */
    public interface CashierView extends Consumer<CashierPresenter> {

        /**
         * 显示加载支付渠道页面
         */
        void showLoading();

        /**
         * 隐藏加载支付渠道页面
         */
        void hideLoading();

        /**
         * 隐藏支付中的loading动画
         */
        void hidePayLoading();

        /**
         * 展示请求错误的tips和错误信息
         */
        void showLoadError(@Nullable Throwable tr);


        /**
         * 展示支付渠道和订单信息
         */
        void showCashierInfo(CashierInfo cashierInfo);

        /**
         * 展示支付请求错误的提示
         */
        void showPayError(Throwable originError);


        /**
         * 展示支付完成后的提示
         *
         * @param payChannelId 付款渠道id
         * @param message      提示信息
         * @param payStatus    支付状态
         * @param errorCode    错误码
         * @param requestNo    支付号
         * @param action       预留解决方案
         */
        void onPayResult(int payChannelId, @Nullable String message, int payStatus, int errorCode, @Nullable String requestNo, int action);

        /**
         * The presenter checks this before delivering some failure results, so those results are
         * not sent to a destroyed view.
         */
        boolean isViewDestroyed();
    }

    /**
     * CashierPresenterImpl ties each repository callback to itself through WeakCallback.
     */
    public interface CashierPresenter extends Cancellable2 {
        /**
         * 请求支付渠道
         */
        void requestPayChannels(JSONObject params);

        /**
         * 选择支付渠道并发起支付请求
         */
        PaymentChannel payWithChannel(ChannelInfo channelInfo, JSONObject params, Context context, PayCallback payCallback);


        /**
         * 查询支付结果
         */
        void queryPayResult(Context context, String payType);

        /**
         * 静默查询支付信息，拿到结果后不需要做任何操作
         */
        void queryPayStatusSilently();

        /**
         * 处理"支付状态未知"的情况，查询结果，如果成功提示"支付成功"，如果失败提示"支付状态未知"
         */
        void confirmUnknownPayStatus(Context context);

        /**
         * In CashierPresenterImpl, this value is also attached to every progress report it sends.
         */
        boolean isRequestInProgress();
    }
}
