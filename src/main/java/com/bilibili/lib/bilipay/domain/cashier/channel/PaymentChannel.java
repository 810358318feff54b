/*
 * Contract that payment channels implement, plus the PayStatus codes they report through
 * PayCallback.
 */
package com.bilibili.lib.bilipay.domain.cashier.channel;

import android.content.Context;
import android.content.Intent;

import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelInfo;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;

public interface PaymentChannel {
    /**
     * Each status carries a fixed numeric code returned by code(). Codes 0 to 12 cover per-payment
     * outcomes, 99 and 100 cover the two broad failure kinds, and 200 to 202 cover recharge
     * results.
     */
    enum PayStatus {
        /** 渠道支付成功 */
        SUC(0),
        /** 重复点击支付按钮，重复操作... */
        FAIL_REENTRANT(1),
        /** 参数不正确 */
        FAIL_ILLEGAL_ARGUMENT(2),
        /** 用户取消支付 */
        FAIL_USER_CANCEL(3),
        /** 联网错误 */
        FAIL_NET_ERROR(4),
        /** 不支持该支付渠道 */
        FAIL_CHANNEL_UNSUPPORT(5),
        /** 渠道支付未知错误 */
        FAIL_CHANNEL_PAY_UNKNOWN(6),
        /** B币支付失败 */
        FAIL_BP_CHANNEL_PAY_ERROR(7),

        /** B币支付失败，B币数量不够 */
        FAIL_BP_IS_NOT_ENOUGH(8),
        /*支付宝签约失败*/
        FAILED_ALI_SIGN(9),
        /*支付宝自动续费后需要查询签约状态*/
        UNKNOW_ALI_PAY_WITH_SIGN_SUC(10),
        /*未成年拦截*/
        FAIL_TEENAGERS_INTERCEPT(11),
        /*获取主站参数失败*/
        FAIL_GET_ASSETS_RECHARGE_PARAMS(12),
        /** 渠道支付失败错误，某一渠道支付失败 */
        FAIL_CHANNEL_ERROR(99),
        /** B站支付错误，非渠道原因支付失败 */
        FAIL_BILIPAY_ERROR(100),
        /*充值成功*/
        RECHARGE_SUC(200),
        /*充值失败*/
        RECHARGE_FAIL(201),
        /*充值取消*/
        RECHARGE_CANCEL(202);

        private final int mCode;

        PayStatus(int code) {
            mCode = code;
        }

        public int code() {
            return mCode;
        }
    }

    void setChannelInfo(ChannelInfo channelInfo);

    void setPayInfo(ChannelPayInfo payInfo);

    void setChannelName(String channelName);

    /**
     * Implementations report outcomes through callback. The channels here pass Integer.MIN_VALUE
     * as resultCode when the channel gives no code of its own.
     */
    void doPay(ChannelPayInfo info, PayCallback callback);

    /**
     * BaseChannel.start stores the context and calls doPay with the info from setPayInfo, so the
     * setters must run first.
     */
    void start(Context context, PayCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
