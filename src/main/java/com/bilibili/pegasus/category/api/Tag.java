package com.bilibili.pegasus.category.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A hot tag of a region; TagMeta holds one region's tags. */
@Keep
public class Tag {
    @JSONField(name = "tag_id")
    public long tagId;
    @JSONField(name = "tag_name")
    @Nullable
    public String tagName;

    @Keep
    public static class TagMeta {
        @JSONField(name = "rid")
        public int rid;
        @JSONField(name = "tags")
        @Nullable
        public List<Tag> tags;
    }
}
