/*
 * One term option for a channel, with price and charge kept as text.
 */
package com.bilibili.lib.bilipay.domain.bean.cashier;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PayEachTermParam {

    @JSONField(name = "term")
    public int term;

    /**
     * The Java names differ from the JSON keys: line1 fills termTitle and line2 fills termDesc.
     */
    @JSONField(name = "line1")
    public String termTitle;

    @JSONField(name = "line2")
    public String termDesc;

    @JSONField(name = "price")
    public String price;

    @JSONField(name = "serviceCharge")
    public String serviceCharge;
}
