/*
 * Small-cover card extending BasicIndexItem with cover texts for the top-right, right and two left
 * slots. It also carries two left icon ints and two recommendation reason Tags, all bound by
 * fastjson.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

@Keep
public class SmallCoverCV2Item extends BasicIndexItem {
    @JSONField(name = "cover_right_top_text")
    @Nullable
    public String coverRightTopText;
    @JSONField(name = "cover_left_text_1")
    @Nullable
    public String coverLeftText1;
    @JSONField(name = "cover_right_text")
    @Nullable
    public String coverRightText;
    @JSONField(name = "cover_left_text_2")
    @Nullable
    public String coverLeftText2;
    /**
     * These icon codes are ints, so a key missing from the JSON leaves 0, and an absent icon reads
     * the same as a value of 0.
     */
    @JSONField(name = "cover_left_icon_1")
    @Nullable
    public int coverLeftIcon1;
    @JSONField(name = "cover_left_icon_2")
    @Nullable
    public int coverLeftIcon2;
    @JSONField(name = "rcmd_reason_style")
    @Nullable
    public Tag rcmdReasonStyle;
    @JSONField(name = "rcmd_reason_style_v2")
    @Nullable
    public Tag rcmdReasonStyleV2;
}
