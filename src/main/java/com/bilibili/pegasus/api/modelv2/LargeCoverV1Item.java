package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.HasAvatar;
import com.bilibili.pegasus.api.model.HasDescButton;
import com.bilibili.pegasus.api.model.HasLikeButton;

/** The full-width playable card (large_cover_v1): cover texts and badges, reasons, avatar, buttons. */
@Keep
public class LargeCoverV1Item extends BasePlayerItem implements HasAvatar, HasDescButton, HasLikeButton {
    @JSONField(name = "cover_gif")
    @Nullable
    public String coverGif;
    @JSONField(name = "cover_badge")
    @Nullable
    public String coverBadge;
    @JSONField(name = "cover_badge_2")
    @Nullable
    public String coverBadge2;
    @JSONField(name = "right_cover_badge_style")
    @Nullable
    public Tag rightCoverBadge;
    @JSONField(name = "left_cover_badge_style")
    @Nullable
    public Tag coverLeftBadge;
    @JSONField(name = "cover_left_text_1")
    @Nullable
    public String coverLeftText1;
    @JSONField(name = "cover_left_text_2")
    @Nullable
    public String coverLeftText2;
    @JSONField(name = "cover_left_text_3")
    @Nullable
    public String coverLeftText3;
    @JSONField(name = "cover_right_text")
    @Nullable
    public String coverRightText;
    @JSONField(name = "title_single_line")
    public boolean isTitleSingleLine;
    @JSONField(name = "desc")
    @Nullable
    public String desc;
    @JSONField(name = "top_rcmd_reason_style")
    @Nullable
    public Tag topRcmdReason;
    @JSONField(name = "bottom_rcmd_reason_style")
    @Nullable
    public Tag bottomRcmdReason;
    @JSONField(name = "rcmd_reason_style_v2")
    @Nullable
    public Tag rcmdReasonV2;
    @JSONField(name = "official_icon")
    public int officialIcon;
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
