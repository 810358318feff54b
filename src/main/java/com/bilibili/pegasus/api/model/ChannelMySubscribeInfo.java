package com.bilibili.pegasus.api.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The account's subscribed channels, and how many of them the square shows as tabs. */
@Keep
public class ChannelMySubscribeInfo {
    @JSONField(name = "list")
    @Nullable
    public List<Channel> channels;

    @JSONField(name = "display_count")
    public int displayCount;
}
