/*
 * Search result item that adds a phone string and a description to the common fields, both bound
 * from JSON and nullable.
 */
package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class SearchSpecialGuideItem extends BaseSearchItem {
    @Nullable
    @JSONField(name = "phone")
    public String phone;
    @Nullable
    @JSONField(name = "desc")
    public String desc;
}
