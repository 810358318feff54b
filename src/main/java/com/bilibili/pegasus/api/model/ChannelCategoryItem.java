package com.bilibili.pegasus.api.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** One category of the channel list. */
@Keep
public class ChannelCategoryItem {
    @JSONField(name = "id")
    public long id;

    @JSONField(name = "name")
    public String name;
}
