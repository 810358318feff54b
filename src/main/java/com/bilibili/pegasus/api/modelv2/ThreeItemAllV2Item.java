package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasDescButton;

import java.util.List;

/** A channel's header, its reason tag and a horizontal list of its videos (three_item_all_v2). */
@Keep
public class ThreeItemAllV2Item extends BasicIndexItem implements HasDescButton {
    @JSONField(name = "rcmd_reason_style")
    @Nullable
    public Tag rcmdReason;
    @JSONField(name = "desc_button")
    @Nullable
    public DescButton descButton;
    @JSONField(name = "items")
    @Nullable
    public List<SubVideoItem> items;

    /** The video list shows only when there are videos. */
    @JSONField(serialize = false)
    public boolean isValid() {
        return items != null && !items.isEmpty();
    }

    @Nullable
    @Override
    public DescButton getDescButton() {
        return descButton;
    }

    /** One video of the list: cover, title and the cover's texts. */
    @Keep
    public static class SubVideoItem extends BasicIndexItem {
        @JSONField(name = "cover_left_text_1")
        @Nullable
        public String coverLeftText1;
        @JSONField(name = "cover_left_icon_1")
        public int coverLeftIcon1;
        @JSONField(name = "cover_right_text")
        @Nullable
        public String coverRightText;
    }
}
