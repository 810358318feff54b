/*
 * Pairs a numeric sort type with the name shown for it.
 */
package com.mall.domain.shop.category;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ShopCategorySortTypeBean {
    @JSONField(name = "sortType")
    public int sortType;
    @JSONField(name = "name")
    public String name;
}
