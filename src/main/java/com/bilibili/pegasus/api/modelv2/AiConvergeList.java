/*
 * Payload for an AI converge list: a nullable title, a description and the feed items shown under
 * them, each parsed from JSON.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

import java.util.List;

@Keep
public class AiConvergeList {
    @JSONField(name = "desc")
    @Nullable
    public String desc;

    @JSONField(name = "items")
    @Nullable
    public List<BasicIndexItem> items;

    @JSONField(name = "title")
    @Nullable
    public String title;
}
