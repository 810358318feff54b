package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/** The keyword that the empty search box shows, and where it leads. */
@Keep
public class DefaultKeyword {
    @Nullable
    @JSONField(name = "show")
    public String show;
    @Nullable
    @JSONField(name = "param")
    public String param;
    @Nullable
    @JSONField(name = "trackid")
    public String trackId;
    @Nullable
    @JSONField(name = "uri")
    public String uri;
}
