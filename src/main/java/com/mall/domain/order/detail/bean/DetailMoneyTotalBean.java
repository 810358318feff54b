/*
 * The total row of the money breakdown, with a title, the summed price text and a highlight flag.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class DetailMoneyTotalBean {
    //保留字段
    @JSONField(name = "title")
    public String title;
    //合计的价格
    @JSONField(name = "value")
    public String value;
    //是否重点显示，红色标色
    @JSONField(name = "isHighV")
    public int isHighV;


}
