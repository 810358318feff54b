/*
 * Binds a group of search cards from JSON with its description, attention count and attention
 * state; getItemCount reports 0 when the item list is absent, so callers need no null check.
 */
package com.bilibili.search.api;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SearchItemGroup extends BaseSearchItem {

    @Nullable
    @JSONField(name = "desc")
    public String description;

    @Nullable
    @JSONField(name = "item")
    public List<SearchCardItem> items;

    @JSONField(name = "attentions")
    public long attentionCount;

    @JSONField(name = "is_atten")
    public boolean isAttention;

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
