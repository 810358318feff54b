/*
 * Avatar block parsed from JSON, with nullable text, event, event_v2, uri and cover strings plus
 * an integer type.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Avatar {
    @JSONField(name = "text")
    @Nullable
    public String text;

    @JSONField(name = "event")
    @Nullable
    public String event;

    @JSONField(name = "event_v2")
    @Nullable
    public String eventV2;

    @JSONField(name = "uri")
    @Nullable
    public String uri;

    @JSONField(name = "cover")
    @Nullable
    public String cover;

    /**
     * A primitive int, so a response without this key leaves type at 0.
     */
    @JSONField(name = "type")
    public int type;
}
