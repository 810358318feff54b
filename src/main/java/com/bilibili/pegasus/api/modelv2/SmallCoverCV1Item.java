/*
 * Small-cover card model that fastjson fills with a top-right cover text, a left cover text, a
 * right-side description and two recommendation reason Tags.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

@Keep
public class SmallCoverCV1Item extends BasicIndexItem {
    @JSONField(name = "cover_right_top_text")
    @Nullable
    public String coverRightTopText;
    @JSONField(name = "cover_left_text_1")
    @Nullable
    public String coverLeftText1;
    @JSONField(name = "right_desc_1")
    @Nullable
    public String rightDesc1;
    @JSONField(name = "rcmd_reason_style")
    @Nullable
    public Tag rcmdReasonStyle;
    /**
     * Read from its own rcmd_reason_style_v2 key, so both styles can be present at once and
     * neither replaces the other.
     */
    @JSONField(name = "rcmd_reason_style_v2")
    @Nullable
    public Tag rcmdReasonStyleV2;
}
