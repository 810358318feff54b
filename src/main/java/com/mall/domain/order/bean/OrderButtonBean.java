/*
 * Fastjson bean describing one order action button, binding each field to the JSON key in its
 * annotation.
 */
package com.mall.domain.order.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderButtonBean {
    @JSONField(name = "url")
    public String url;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "cartOrderType")
    public int cartOrderType;

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "hlType")
    public int hlType;

    @JSONField(name = "subStatus")
    public int subStatus;

    /**
     * Nested bean; it stays null when the JSON carries no dialog object.
     */
    @JSONField(name = "dialog")
    public OrderButtonDialogBean dialog;
}
