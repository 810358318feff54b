package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** An episode of a season in the search results; position is its place in the season's list. */
@Keep
public class Episode {
    @Nullable
    @JSONField(name = "index")
    public String index;
    @Nullable
    @JSONField(name = "param")
    public String param;
    @Nullable
    @JSONField(name = "uri")
    public String uri;
    @Nullable
    @JSONField(name = "badges")
    public List<Tag> badges;
    @JSONField(serialize = false, deserialize = false)
    public int position;
}
