/*
 * One tracking step, a time string and its text; Serializable, so it can go through Java
 * serialization.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class OrderExpressDetail implements Serializable {
    @JSONField(name = "time")
    public String time; //时间
    @JSONField(name = "context")
    public String context;
}
