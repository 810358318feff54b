/*
 * Feed item for an AI converge card, extending the common index item with nullable display fields
 * read from JSON. These are top and bottom recommendation-reason tags, a cover badge, cover text,
 * player arguments and two right-side description lines.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

@Keep
public class AiConvergeItem extends BasicIndexItem {
    @JSONField(name = "bottom_rcmd_reason_style")
    @Nullable
    public Tag bottomRcmdReasonStyle;

    @JSONField(name = "cover_badge")
    @Nullable
    public String coverBadge;

    @JSONField(name = "cover_right_text")
    @Nullable
    public String coverRightText;

    @JSONField(name = "player_args")
    @Nullable
    public PlayerArgs playerArgs;

    /**
     * The two right-side description lines come from separate JSON keys, and either may be absent
     * and therefore null.
     */
    @JSONField(name = "right_desc_1")
    @Nullable
    public String rightDesc1;

    @JSONField(name = "right_desc_2")
    @Nullable
    public String rightDesc2;

    @JSONField(name = "top_rcmd_reason_style")
    @Nullable
    public Tag topRcmdReasonStyle;
}
