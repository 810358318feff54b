/*
 * Delivery contact data for the order detail, bound by fastjson, using a long id.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderDetailDeliver {
    /**
     * Long here, but int in OrderDeliver, so large ids only fit this type.
     */
    @JSONField(name = "deliverId")
    public long deliverId;
    @JSONField(name = "deliverName")
    public String deliverName;
    @JSONField(name = "deliverPhone")
    public String deliverPhone;
    @JSONField(name = "deliverAddr")
    public String deliverAddr;
    @JSONField(name = "deliverType")
    public String deliverType;
}
