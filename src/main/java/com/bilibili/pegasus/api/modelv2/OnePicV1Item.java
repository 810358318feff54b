/*
 * Single-picture feed card bound by fastjson, adding description, cover text, badge, colour and
 * recommendation style fields to BasicIndexItem. Its avatar and description button are also
 * reachable through the HasAvatar and HasDescButton getters, so they can be read through those
 * interfaces without the concrete type.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasAvatar;
import com.bilibili.pegasus.api.model.HasDescButton;

public class OnePicV1Item extends BasicIndexItem implements HasAvatar, HasDescButton {
    /**
     * These two JSON keys are capitalised, Desc1 and Desc2, unlike the snake_case keys of the
     * other fields.
     */
    @JSONField(name = "Desc1")
    @Nullable
    public String descOne;
    @JSONField(name = "Desc2")
    @Nullable
    public String descTwo;
    @JSONField(name = "cover_left_text_1")
    @Nullable
    public String coverLeftTextOne;
    @JSONField(name = "cover_left_text_2")
    @Nullable
    public String coverLeftTextTwo;
    @JSONField(name = "cover_right_text")
    @Nullable
    public String coverRightText;
    @JSONField(name = "cover_badge")
    @Nullable
    public String coverBadge;
    @JSONField(name = "desc_button")
    @Nullable
    public DescButton descButton;
    /**
     * Kept as the raw string from the JSON; no colour parsing happens here.
     */
    @JSONField(name = "cover_right_background_color")
    @Nullable
    public String coverRightBackgroundColor;
    @JSONField(name = "top_rcmd_reason_style")
    @Nullable
    public Tag topRcmdReasonStyle;
    @JSONField(name = "avatar")
    @Nullable
    public Avatar avatar;
    /**
     * A plain int, so a missing key leaves it at 0.
     */
    @JSONField(name = "official_icon")
    public int officialIcon;

    /**
     * Returns the parsed field as-is, which is null when the JSON had no avatar key.
     */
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
}
