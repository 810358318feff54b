package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/** One easter egg: an image or a movie file, downloaded ahead; path is where it was saved. */
@Keep
public class SearchEasterEggItem {
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "size")
    public long size;
    @Nullable
    @JSONField(name = "url")
    public String url;
    @Nullable
    @JSONField(name = "name")
    public String name;
    @Nullable
    @JSONField(name = "hash")
    public String hash;
    @Nullable
    @JSONField(name = "type")
    public String type;
    @Nullable
    @JSONField(serialize = false, deserialize = false)
    public String path;
}
