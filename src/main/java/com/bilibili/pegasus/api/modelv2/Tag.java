package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A badge or reason tag that a card draws beside a text: its text, day and night colours
 * ("#rrggbb" strings) and its background style.
 */
@Keep
public class Tag {
    @JSONField(name = "text")
    @Nullable
    public String text;
    @JSONField(name = "text_color")
    @Nullable
    public String textColor;
    @JSONField(name = "text_color_night")
    @Nullable
    public String textColorNight;
    @JSONField(name = "bg_color")
    @Nullable
    public String bgColor;
    @JSONField(name = "bg_color_night")
    @Nullable
    public String bgColorNight;
    @JSONField(name = "border_color")
    @Nullable
    public String borderColor;
    @JSONField(name = "border_color_night")
    @Nullable
    public String borderColorNight;
    @JSONField(name = "bg_style")
    public int bgStyle;
    /** A clickable reason (rcmd_reason_style_v2) also carries its report events, link and icons. */
    @JSONField(name = "event")
    @Nullable
    public String event;
    @JSONField(name = "event_v2")
    @Nullable
    public String eventV2;
    @JSONField(name = "uri")
    @Nullable
    public String uri;
    @JSONField(name = "icon_url")
    @Nullable
    public String iconUrl;
    @JSONField(name = "right_icon_type")
    public int rightIconType;
    @JSONField(name = "icon_bg_url")
    @Nullable
    public String iconBgUrl;

    /** A live corner tag shows only with its text and its icon's background. */
    @JSONField(serialize = false)
    public boolean isValidLiveTag() {
        return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(iconBgUrl);
    }
}
