package com.bilibili.pegasus.category.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/** A tag shown in a region's tag bar, with the region it belongs to. */
@Keep
public class SimilarTag {
    @JSONField(name = "tid")
    public long tid;
    @JSONField(name = "tname")
    @Nullable
    public String tname;
    @JSONField(name = "rid")
    public int rid;
    @JSONField(name = "rname")
    @Nullable
    public String rname;
    /** The name of the parent region. */
    @JSONField(name = "reid_name")
    @Nullable
    public String rename;
}
