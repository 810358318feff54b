package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasAvatar;
import com.bilibili.pegasus.api.model.HasDescButton;
import com.bilibili.pegasus.api.model.HasLikeButton;

/** The half-width video card (small_cover_v2): cover texts and icons, badge, reasons, like button. */
@Keep
public class SmallCoverV2Item extends BasicIndexItem implements HasAvatar, HasDescButton, HasLikeButton {
    @JSONField(name = "cover_blur")
    public int coverBlur;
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
    public String coverRightText;
    @JSONField(name = "cover_right_icon")
    public int coverRightIcon;
    @JSONField(name = "cover_right_background_color")
    @Nullable
    public String coverRightBackgroundColor;
    @JSONField(name = "subtitle")
    @Nullable
    public String subtitle;
    @JSONField(name = "badge")
    @Nullable
    public String badge;
    @JSONField(name = "desc")
    @Nullable
    public String desc;
    @JSONField(name = "rcmd_reason_style")
    @Nullable
    public Tag rcmdReason;
    @JSONField(name = "rcmd_reason_style_v2")
    @Nullable
    public Tag rcmdReasonV2;
    @JSONField(name = "avatar")
    @Nullable
    public Avatar avatar;
    @JSONField(name = "desc_button")
    @Nullable
    public DescButton descButton;
    @JSONField(name = "like_button")
    @Nullable
    public LikeButtonItem likeButton;

    @Nullable
    @Override
    public Avatar getAvatar() {
        return avatar;
    }

    @Nullable
    @Override
    public DescButton getDescButton() {
        return descButton;
    }

    @Nullable
    @Override
    public LikeButtonItem getLikeButton() {
        return likeButton;
    }
}
