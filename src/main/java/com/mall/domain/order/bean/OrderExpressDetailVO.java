package com.mall.domain.order.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.domain.order.detail.bean.OrderExpressDetail;

import java.util.List;

/**
 * An order's delivery: the carrier's name, the tracking number and the tracking steps, latest
 * first.
 */
@Keep
public class OrderExpressDetailVO {
    @JSONField(name = "com")
    public String com;

    @JSONField(name = "sno")
    public String sno;

    @JSONField(name = "detail")
    public List<OrderExpressDetail> detail;
}
