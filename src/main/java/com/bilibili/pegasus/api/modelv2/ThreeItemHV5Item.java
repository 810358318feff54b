package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

import java.util.List;

/** Three covers side by side under a top-left title (three_item_h_v5), with two lines and a reason tag. */
@Keep
public class ThreeItemHV5Item extends BasicIndexItem {
    @JSONField(name = "top_left_title")
    @Nullable
    public String topLeftTitle;
    @JSONField(name = "more_text")
    @Nullable
    public String moreText;
    @JSONField(name = "more_uri")
    @Nullable
    public String moreUri;
    @JSONField(name = "cover_right_text")
    @Nullable
    public String coverRightText;
    @JSONField(name = "desc_1")
    @Nullable
    public String desc1;
    @JSONField(name = "desc_2")
    @Nullable
    public String desc2;
    @JSONField(name = "covers")
    @Nullable
    public List<String> covers;
    @JSONField(name = "rcmd_reason_style")
    @Nullable
    public Tag rcmdReason;
}
