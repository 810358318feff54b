/*
 * The buyer's name and ID card number, bound from JSON.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderDetailBuyer {
    @JSONField(name = "buyerName")
    public String buyerName;
    @JSONField(name = "buyerIdCard")
    public String buyerIdCard;

}
