/*
 * A label on a SKU line: display text plus an int activity type, both bound to named JSON keys.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderSubmitSkuTagBean {
    @JSONField(name = "text")
    public String text;
    @JSONField(name = "actType")
    public int actType;
}
