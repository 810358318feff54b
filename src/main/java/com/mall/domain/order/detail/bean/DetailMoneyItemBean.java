/*
 * One row of the money breakdown; fastjson fills each public field from the JSON key named in its
 * annotation.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class DetailMoneyItemBean {
    //名称
    @JSONField(name = "title")
    public String title;
    //单价
    @JSONField(name = "value")
    public String value;
    //数量
    @JSONField(name = "leftValue")
    public String leftValue;
    //金额
    @JSONField(name = "bottomValue")
    public String bottomValue;
    //样式
    @JSONField(name = "style")
    public int style;
}
