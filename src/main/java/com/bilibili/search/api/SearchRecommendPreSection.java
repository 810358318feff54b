/*
 * JSON model for one section: a title and its PreRecommendItem entries, plus a trackId field that
 * has no explicit JSON key.
 */
package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

@Keep
public class SearchRecommendPreSection {
    @Nullable
    @JSONField(name = "item")
    public ArrayList<PreRecommendItem> item;
    @Nullable
    @JSONField(name = "title")
    public String title;
    @Nullable
    public String trackId;
}
