/*
 * Holds one page of created play sets as fastjson maps it: the total count and that page's items.
 */
package com.bilibili.playset.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PlaySetPageData {

    @JSONField(name = "count")
    public int totalCount;
    @JSONField(name = "list")
    public List<PlaySet> list;
}
