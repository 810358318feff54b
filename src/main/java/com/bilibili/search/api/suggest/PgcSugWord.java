package com.bilibili.search.api.suggest;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/** A suggestion that is a bangumi or film: its rating, votes, styles and labels. */
@Keep
public class PgcSugWord extends SearchSuggestItem {
    @JSONField(name = "rating")
    public float rating;
    @JSONField(name = "vote")
    public int vote;
    @Nullable
    @JSONField(name = "styles")
    public String styles;
    @Nullable
    @JSONField(name = "style")
    public String style;
    @Nullable
    @JSONField(name = "label")
    public String label;
}
