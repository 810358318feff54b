package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasDescButton;

/** The half-width cards of the older styles (small_cover_v1, v4, v6, AI, v8). */
@Keep
public class SmallCoverItem extends BasicIndexItem implements HasDescButton {
    @JSONField(name = "cover_badge")
    @Nullable
    public String coverBadge;
    @JSONField(name = "cover_left_text_1")
    @Nullable
    public String coverLeftText1;
    @JSONField(name = "title_right_text")
    @Nullable
    public String titleRightText;
    /** A code for the background behind titleRightText; 0 for none. */
    @JSONField(name = "title_right_pic")
    public int titleRightPic;
    @JSONField(name = "desc")
    @Nullable
    public String desc;
    @JSONField(name = "desc_1")
    @Nullable
    public String desc1;
    @JSONField(name = "desc_2")
    @Nullable
    public String desc2;
    @JSONField(name = "desc_3")
    @Nullable
    public String desc3;
    @JSONField(name = "desc_button")
    @Nullable
    public DescButton descButton;

    @Nullable
    @Override
    public DescButton getDescButton() {
        return descButton;
    }
}
