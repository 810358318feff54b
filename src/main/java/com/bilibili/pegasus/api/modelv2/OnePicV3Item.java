/*
 * Single-picture card variant mapped by fastjson onto BasicIndexItem. It carries one left cover
 * text and icon code, a right cover text, a badge and a recommendation reason Tag.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasDescButton;

public class OnePicV3Item extends BasicIndexItem implements HasDescButton {
    @JSONField(name = "cover_left_text_1")
    @Nullable
    public String coverLeftTextOne;
    @JSONField(name = "cover_right_text")
    @Nullable
    public String coverRightText;
    @JSONField(name = "rcmd_reason_style")
    @Nullable
    public Tag rcmdReasonStyle;
    @JSONField(name = "desc_button")
    @Nullable
    public DescButton descButton;
    @JSONField(name = "badge")
    public String badge;
    @JSONField(name = "cover_left_icon_1")
    public int coverLeftIconOne;

    /**
     * Satisfies HasDescButton by returning the parsed desc_button object, or null when that key
     * was absent.
     */
    @Nullable
    @Override
    public DescButton getDescButton() {
        return descButton;
    }
}
