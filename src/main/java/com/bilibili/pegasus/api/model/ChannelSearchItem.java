package com.bilibili.pegasus.api.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/** A channel found by a channel search: its id, title, cover, subscriber count and whether it is subscribed (1). */
@Keep
public class ChannelSearchItem {
    @JSONField(name = "param")
    public long param;

    @JSONField(name = "title")
    @Nullable
    public String title;

    @JSONField(name = "cover")
    @Nullable
    public String cover;

    @JSONField(name = "attentions")
    public long attentions;

    @JSONField(name = "is_atten")
    public int isAtten;

    @JSONField(name = "trackid")
    @Nullable
    public String trackId;
}
