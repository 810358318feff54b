/*
 * JSON model for a list of recommendation sections with its track id and a total count; total
 * stays 0 when absent.
 */
package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

@Keep
public class SearchRecommendPreList {
    @JSONField(name = "items")
    @Nullable
    public ArrayList<SearchRecommendPreSection> items;
    @JSONField(name = "trackid")
    @Nullable
    public String trackid;
    @JSONField(name = "total")
    public int total;
}
