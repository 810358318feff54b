/*
 * Fastjson bean with the front and final parts of an order, each having an order number, an amount
 * and a pay id, plus a notification phone.
 */
package com.mall.domain.order.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderExtraDataObj {
    @JSONField(name = "notifyPhone")
    public String notifyPhone;

    /**
     * Amounts are parsed as doubles, so sums can carry floating-point rounding.
     */
    @JSONField(name = "finalMoney")
    public double finalMoney;

    @JSONField(name = "finalOrderNo")
    public long finalOrderNo;

    @JSONField(name = "frontOrderNo")
    public long frontOrderNo;

    @JSONField(name = "finalPayId")
    public String finalPayId;

    @JSONField(name = "frontMoney")
    public double frontMoney;

    @JSONField(name = "frontPayId")
    public String frontPayId;
}
