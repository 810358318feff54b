/*
 * Delivery contact data, meaning id, name, phone, address and type, bound from JSON by fastjson;
 * the id is an int here but a long in OrderDetailDeliver.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderDeliver {
    @JSONField(name = "deliverId")
    public int deliverId;
    @JSONField(name = "deliverName")
    public String deliverName;
    @JSONField(name = "deliverPhone")
    public String deliverPhone;
    @JSONField(name = "deliverAddr")
    public String deliverAddr;
    @JSONField(name = "deliverType")
    public String deliverType;


}
