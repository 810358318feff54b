/*
 * Fastjson bean for extra order data; it holds three ints plus a nested OrderExtraDataObj with
 * further details.
 */
package com.mall.domain.order.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderExtraData {
    @JSONField(name = "cartOrderType")
    public int cartOrderType;

    @JSONField(name = "subStatus")
    public int subStatus;

    @JSONField(name = "payType")
    public int payType;
    /**
     * Stays null when the JSON omits extDataObj.
     */
    @JSONField(name = "extDataObj")
    public OrderExtraDataObj extDataObj;
}
