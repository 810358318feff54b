package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/** A comic result: its cover and badge, author, style, and the link that its read button opens. */
@Keep
public class SearchComicItem extends BaseSearchItem {
    @Nullable
    @JSONField(name = "cover")
    public String cover;
    @Nullable
    @JSONField(name = "badge")
    public String badge;
    @Nullable
    @JSONField(name = "name")
    public String name;
    @Nullable
    @JSONField(name = "style")
    public String style;
    @Nullable
    @JSONField(name = "comic_url")
    public String comicUrl;
}
