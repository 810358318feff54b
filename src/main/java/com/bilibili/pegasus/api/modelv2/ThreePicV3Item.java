package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

/**
 * The three-cover card (small_three_cover): the three cover urls, the text and icon under them, the
 * uploader's name, the cover badge and a second badge tag.
 */
@Keep
public class ThreePicV3Item extends BasicIndexItem {
    @JSONField(name = "cover_1")
    @Nullable
    public String cover1;
    @JSONField(name = "cover_2")
    @Nullable
    public String cover2;
    @JSONField(name = "cover_3")
    @Nullable
    public String cover3;
    @JSONField(name = "cover_left_text_1")
    @Nullable
    public String coverLeftText1;
    @JSONField(name = "cover_left_icon_1")
    public int coverLeftIcon1;
    @JSONField(name = "name")
    @Nullable
    public String name;
    @JSONField(name = "cover_badge")
    @Nullable
    public String coverBadge;
    @JSONField(name = "cover_badge_2")
    @Nullable
    public Tag coverBadge2;
}
