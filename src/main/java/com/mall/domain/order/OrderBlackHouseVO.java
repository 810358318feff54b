/*
 * Plain data holder that fastjson fills with an order's black-house record, binding each public
 * field to the JSON key named in its annotation, and @Keep keeps it available for that reflective
 * binding.
 */
package com.mall.domain.order;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderBlackHouseVO {

    @JSONField(name = "orderId")
    public long orderId;
    @JSONField(name = "reason")
    public String reason;
    @JSONField(name = "blackType")
    public int blackType;
    @JSONField(name = "blackBeginTime")
    public long blackBeginTime;
    @JSONField(name = "blackEndTime")
    public long blackEndTime;
}
