/*
 * Card with a description and two buttons. Fastjson maps left_button and right_button into
 * LeftButton and RightButton, each holding a nullable text and event string.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

@Keep
public class SelectItem extends BasicIndexItem {

    @JSONField(name = "desc")
    @Nullable
    public String desc;
    @JSONField(name = "left_button")
    @Nullable
    public LeftButton leftButton;
    @JSONField(name = "right_button")
    @Nullable
    public RightButton rightButton;

    /**
     * Keep stops code shrinking from removing or renaming this nested class and its fields, which
     * fastjson's reflection-based binding relies on.
     */
    @Keep
    public static class LeftButton {
        @JSONField(name = "text")
        @Nullable
        public String text;
        @JSONField(name = "event")
        @Nullable
        public String event;
    }

    @Keep
    public static class RightButton {
        @JSONField(name = "text")
        @Nullable
        public String text;
        @JSONField(name = "event")
        @Nullable
        public String event;
    }
}
