package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.HasAvatar;
import com.bilibili.pegasus.api.model.HasDescButton;

/**
 * The full-width card of a live room or an up's video (large_cover_v2): createType picks the
 * live/up layout (CardTypes.isTypeTwoOrThirtyTwo), show_top/show_bottom the title rows.
 */
@Keep
public class LargeCoverV2Item extends BasePlayerItem implements HasAvatar, HasDescButton {
    @JSONField(name = "create_type")
    public int createType;
    @JSONField(name = "badge")
    @Nullable
    public String badge;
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
    @JSONField(name = "show_top")
    public int show_top;
    @JSONField(name = "show_bottom")
    public int show_bottom;
    @JSONField(name = "desc")
    @Nullable
    public String desc;
    @JSONField(name = "rcmd_reason_style")
    @Nullable
    public Tag rcmdReason;
    @JSONField(name = "avatar")
    @Nullable
    public Avatar avatar;
    @JSONField(name = "cover_right_button")
    @Nullable
    public DescButton coverRightButton;
    @JSONField(name = "desc_button")
    @Nullable
    public DescButton descButton;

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
