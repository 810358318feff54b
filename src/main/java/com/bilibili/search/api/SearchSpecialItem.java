/*
 * Search result item adding a description and a badge text to the common fields; either may be
 * null when absent from JSON.
 */
package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 专用搜索结果
 */
@Keep
public class SearchSpecialItem extends BaseSearchItem {
    @Nullable
    @JSONField(name = "desc")
    public String desc;
    @Nullable
    @JSONField(name = "badge")
    public String badge;
}
