/*
 * One display row of the presale order page: title, subtitle, text, discount text, and an int
 * isHighlight read as is from JSON.
 */
package com.mall.domain.create.presale;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PreSaleShowContent {

    @JSONField(name = "discountText")
    public String discountText;

    @JSONField(name = "isHighlight")
    public int isHighlight;

    @JSONField(name = "subTitle")
    public String subTitle;

    @JSONField(name = "text")
    public String text;

    @JSONField(name = "title")
    public String title;

}
