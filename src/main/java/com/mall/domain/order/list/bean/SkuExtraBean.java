/*
 * Holds extra display data for one SKU row: the spec text, front and lower labels, an overseas
 * flag and a label list.
 */
package com.mall.domain.order.list.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class SkuExtraBean {
    @JSONField(name = "skuSpec")
    public String skuSpec;
    @JSONField(name = "frontLabel")
    public String frontLabel;
    @JSONField(name = "lowerLabel")
    public String lowerLabel;
    /**
     * The flag is a boxed Byte, so it stays null when the key is absent instead of defaulting to
     * 0.
     */
    @JSONField(name = "isOverseas")
    public Byte isOverseas;
    @JSONField(name = "labels")
    public List<String> labels;
}
