/*
 * One shipment record; with no annotations, fastjson binds each field by its own name.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

@Keep
public class OrderDetailExpress {
    public long id;
    public long orderId;
    public long skuId;
    public String status;
    public String thirdExpressName;
    public String thirdExpressId;
    /**
     * Kept as text rather than a numeric timestamp.
     */
    public String deliverTime;//发货时间
}
