/*
 * Result of the recharge order calls, mapped by fastjson from recharge_order_no and sdk.
 */
package com.bilibili.lib.pay.recharge.api;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 支付订单信息
 */
public class RechargeOrder {

    @JSONField(name = "recharge_order_no")
    public String rechargeOrderNo;
    @JSONField(name = "sdk")
    public String sdk;// 支付应用参数
}
