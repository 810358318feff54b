package com.bilibili.lib.bilipay.domain.cashier.channel;

/**
 * The channels shown pass Integer.MIN_VALUE as resultCode whenever the channel supplied no raw
 * code.
 */
public interface PayCallback {
    /**
     * @param payStatus 渠道支付结果状态
     * @param tip 一些错误提示信息，错误时有效
     * @param resultCode 渠道返回原始的结果状态码
     * @param resultData 渠道返回原始的结果数据
     */
    void onResult(PaymentChannel.PayStatus payStatus, String tip, int resultCode, String resultData);
}
