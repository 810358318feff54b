package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/** A badge of a search result: its text and its colours by day and by night. */
@Keep
public class Tag {
    @Nullable
    @JSONField(name = "text")
    public String text;
    @Nullable
    @JSONField(name = "text_color")
    public String textColor;
    @Nullable
    @JSONField(name = "text_color_night")
    public String textColorNight;
    @Nullable
    @JSONField(name = "bg_color")
    public String bgColor;
    @Nullable
    @JSONField(name = "bg_color_night")
    public String bgColorNight;
    @Nullable
    @JSONField(name = "border_color")
    public String borderColor;
    @Nullable
    @JSONField(name = "border_color_night")
    public String borderColorNight;
    @JSONField(name = "bg_style")
    public int bgStyle;
}
