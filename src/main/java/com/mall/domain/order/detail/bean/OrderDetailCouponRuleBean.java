/*
 * A coupon rule shown on the order detail, giving its name, description, currency, prices, link
 * and status code.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderDetailCouponRuleBean {
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "desc")
    public String desc;
    @JSONField(name = "moneyType")
    public String moneyType;
    /**
     * Both prices are doubles and read 0.0 when missing.
     */
    @JSONField(name = "underscorePrice")
    public double underscorePrice;
    @JSONField(name = "finalDisMoney")
    public double finalDisMoney;
    @JSONField(name = "url")
    public String url;
    /**
     * An int status code, which reads 0 when absent.
     */
    @JSONField(name = "status")
    public int status;
}
