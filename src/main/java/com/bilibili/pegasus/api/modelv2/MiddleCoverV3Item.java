/*
 * Feed card model extending BasicIndexItem with two nullable description lines and a Tag that
 * styles the cover badge, all filled by fastjson.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

public class MiddleCoverV3Item extends BasicIndexItem {
    @JSONField(name = "desc1")
    @Nullable
    public String descOne;
    @JSONField(name = "desc2")
    @Nullable
    public String descTwo;
    @JSONField(name = "cover_badge_style")
    @Nullable
    public Tag coverBadgeStyle;
}
