/*
 * One tag on an item: an int activity type plus its display text.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderDetailSkuTagBean
{
    @JSONField(name = "actType")
    public int actType;
    @JSONField(name = "text")
    public String text;
}
