/*
 * Fastjson-bound holder for a mask: an optional avatar and button, plus an int from.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Mask {
    @JSONField(name = "avatar")
    @Nullable
    public Avatar avatar;
    @JSONField(name = "button")
    @Nullable
    public DescButton button;
    /**
     * With no name given, fastjson uses the field name as the JSON key.
     */
    @JSONField
    public int from;
}
