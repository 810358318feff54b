/*
 * The order's invoice settings: a type flag, a title and a number.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderDetailInvoice {

    @JSONField(name = "invoiceType")
    public int invoiceType;//0 不开  1开
    @JSONField(name = "invoiceTitle")
    public String invoiceTitle;
    /**
     * Kept as a String, so leading zeros and letters survive.
     */
    @JSONField(name = "invoiceNumber")
    public String invoiceNumber;

}
