/*
 * Status of one order within a pay-query reply: ids, channel, amount, status with its description
 * and failure reason, and close and pay times.
 */
package com.bilibili.lib.bilipay.domain.bean.cashier;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

@Keep
public class ResultOrderPayment {

    @JSONField(name = "orderId")
    public String orderId;

    @JSONField(name = "txId")
    public Long txId;

    @JSONField(name = "payChannel")
    public String payChannel;

    /**
     * The JSON key is spelled payAmout, so the server must send that exact spelling.
     */
    @JSONField(name = "payAmout")
    public BigDecimal payAmout;

    @JSONField(name = "payStatus")
    public String payStatus;

    /**
     * Times are boxed Longs, so a time missing from the reply stays null rather than 0.
     */
    @JSONField(name = "orderCloseTime")
    public Long orderCloseTime;

    @JSONField(name = "orderPayTime")
    public Long orderPayTime;

    @JSONField(name = "extData")
    public String extData;

    /**
     * 失败原因
     */
    @JSONField(name = "failReason")
    public String failReason;

    /**
     * 支付状态描述
     */
    @JSONField(name = "payStatusDesc")
    public String payStatusDesc;

    @JSONField(name = "deviceType")
    public int deviceType;

}
