/*
 * Converge list payload parsed from JSON, with a cover, param, title, uri and a nullable list of
 * converge items.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ConvergeList {
    @JSONField(name = "cover")
    @Nullable
    public String cover;

    @JSONField(name = "param")
    @Nullable
    public String param;

    /**
     * Null when the response has no items key; it is never replaced with an empty list here.
     */
    @JSONField(name = "items")
    @Nullable
    public List<ConvergeItem> items;

    @JSONField(name = "title")
    @Nullable
    public String title;

    @JSONField(name = "uri")
    @Nullable
    public String uri;
}
