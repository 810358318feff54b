package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

/**
 * The three-cover card (small_three_cover): a, b and c are the three cover urls, d and e the text
 * and icon under them, f the uploader's name, g the cover badge and h a second badge tag.
 */
@Keep
public class ThreePicV3Item extends BasicIndexItem {
    @JSONField(name = "cover_1")
    @Nullable
    public String a;
    @JSONField(name = "cover_2")
    @Nullable
    public String b;
    @JSONField(name = "cover_3")
    @Nullable
    public String c;
    @JSONField(name = "cover_left_text_1")
    @Nullable
    public String d;
    @JSONField(name = "cover_left_icon_1")
    public int e;
    @JSONField(name = "name")
    @Nullable
    public String f;
    @JSONField(name = "cover_badge")
    @Nullable
    public String g;
    @JSONField(name = "cover_badge_2")
    @Nullable
    public Tag h;
}
