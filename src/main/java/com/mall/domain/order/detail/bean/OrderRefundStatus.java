/*
 * Refund state for an order, as an int code, a name and a description.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderRefundStatus {
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "statusName")
    public String statusName;
    @JSONField(name = "desc")
    public String desc;
}
