package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasAvatar;

/** The full-width video card (large_cover_v3): cover texts, uploader avatar and badge and reason tags. */
@Keep
public class LargeCoverV3Item extends BasicIndexItem implements HasAvatar {
    @JSONField(name = "cover_gif")
    @Nullable
    public String coverGif;
    @JSONField(name = "cover_left_text_1")
    @Nullable
    public String coverLeftText1;
    @JSONField(name = "cover_left_icon_1")
    public int coverLeftIcon1;
    @JSONField(name = "cover_left_text_2")
    @Nullable
    public String coverLeftText2;
    @JSONField(name = "cover_left_icon_2")
    public int coverLeftIcon2;
    @JSONField(name = "cover_right_text")
    @Nullable
    public String coverRightTime;
    @JSONField(name = "desc")
    @Nullable
    public String desc;
    @JSONField(name = "official_icon")
    public int officialIcon;
    @JSONField(name = "avatar")
    @Nullable
    public Avatar avatar;
    @JSONField(name = "badge_style")
    @Nullable
    public Tag badgeStyle;
    @JSONField(name = "rcmd_reason_style")
    @Nullable
    public Tag rcmdReasonStyle;
    @JSONField(name = "top_rcmd_reason_style")
    public Tag topRcmdReason;
    @JSONField(name = "bottom_rcmd_reason_style")
    public Tag bottomRcmdReason;

    @Nullable
    @Override
    public Avatar getAvatar() {
        return avatar;
    }
}
