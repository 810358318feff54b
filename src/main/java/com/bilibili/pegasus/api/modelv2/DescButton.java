/*
 * Description button parsed from JSON, with text, event and event_v2 strings, a target uri and
 * param, and integer selected and type values.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class DescButton {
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

    @JSONField(name = "param")
    @Nullable
    public String param;

    /**
     * An int rather than a boolean; it reads 0 when the key is missing.
     */
    @JSONField(name = "selected")
    public int selected;

    @JSONField(name = "type")
    public int type;

}
