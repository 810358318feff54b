package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasAvatar;
import com.bilibili.pegasus.api.model.HasDescButton;

/** The half-width uploader card (small_cover_v3): avatar and name over the cover, a follow or subscribe button. */
@Keep
public class SmallCoverV3Item extends BasicIndexItem implements HasAvatar, HasDescButton {
    @JSONField(name = "avatar")
    @Nullable
    public Avatar avatar;
    @JSONField(name = "cover_left_text")
    @Nullable
    public String coverLeftText;
    @JSONField(name = "cover_right_button")
    @Nullable
    public DescButton coverRightButton;
    @JSONField(name = "desc")
    @Nullable
    public String desc;
    @JSONField(name = "desc_button")
    @Nullable
    public DescButton descButton;
    @JSONField(name = "rcmd_reason_style")
    @Nullable
    public Tag rcmdReason;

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
