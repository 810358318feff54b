/*
 * Holds one descriptive button's fields, each bound by fastjson to the JSON key named in its
 * annotation; @Keep stops code shrinking from removing the class or fields that parsing needs.
 */
package com.bilibili.ad.adview.feed.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class DescButton {
    @JSONField(name = "param")
    @Nullable
    public String param;
    @JSONField(name = "event")
    @Nullable
    public String event;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "text")
    @Nullable
    public String text;
    @JSONField(name = "selected")
    public int selected;
    @JSONField(name = "uri")
    @Nullable
    public String uri;
}
