/*
 * A fastjson order summary: shop, status, payment, timing and counter fields, each bound to the
 * JSON key in its annotation. Ids and counts are int and status values are String here, while
 * OrderDetailBasic reads similar keys as long and int, so values from the two types do not compare
 * directly. Primitive fields fall back to 0 or 0.0 when their key is absent.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderBasic {
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "orderId")
    public int orderId;
    @JSONField(name = "sellerId")
    public int sellerId;
    @JSONField(name = "mid")
    public int mid;
    /**
     * The JSON key shopId binds to the field named ishopId; renaming the field keeps the mapping
     * because the annotation carries the key.
     */
    @JSONField(name = "shopId")
    public int ishopId;
    @JSONField(name = "shopLogo")
    public String shopLogo;
    @JSONField(name = "shopName")
    public String shopName;
    @JSONField(name = "status")
    public String status;
    @JSONField(name = "subStatus")
    public String subStatus;
    /**
     * Money amounts are doubles, so sums can pick up binary rounding error.
     */
    @JSONField(name = "expressTotalMoney")
    public double expressTotalMoney;
    @JSONField(name = "payId")
    public int payId;
    @JSONField(name = "payTotalMoney")
    public double payTotalMoney;
    @JSONField(name = "paymentId")
    public int paymentId;
    /**
     * Timestamps are long, while the remaining-time fields below are int.
     */
    @JSONField(name = "paymentTime")
    public long paymentTime;
    @JSONField(name = "channel")
    public String channel;
    @JSONField(name = "paymentChannel")
    public String paymentChannel;
    @JSONField(name = "realPayMoney")
    public double realPayMoney;
    @JSONField(name = "orderType")
    public String orderType;
    @JSONField(name = "cartOrderType")
    public String cartOrderType;
    @JSONField(name = "orderCreateTime")
    public long orderCreateTime;
    @JSONField(name = "receiveTime")
    public long receiveTime;
    @JSONField(name = "autoCancelRemainTime")
    public int autoCancelRemainTime;
    @JSONField(name = "autoConfirmRemainTime")
    public int autoConfirmRemainTime;
    @JSONField(name = "delayCount")
    public int delayCount;
    @JSONField(name = "invoice")
    public String invoice;
    /**
     * Typed as Object, so fastjson stores whatever JSON shape arrives; callers must check the
     * runtime type before using it.
     */
    @JSONField(name = "discountMoneys")
    public Object discountMoneys;
}
