package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One button of the order detail's bottom bar: its text, the action type it runs and whether it
 * is highlighted (hlType 1).
 */
@Keep
public class DetailButtonBean {
    @JSONField(name = "name")
    public String name;

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "hlType")
    public int hlType;
}
