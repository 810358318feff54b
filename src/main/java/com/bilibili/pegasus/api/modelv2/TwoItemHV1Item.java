package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasDescButton;

import java.util.List;

/** A channel's header with two of its videos side by side (two_item_h_v1). */
@Keep
public class TwoItemHV1Item extends BasicIndexItem implements HasDescButton {
    @JSONField(name = "desc")
    @Nullable
    public String desc;
    @JSONField(name = "desc_button")
    @Nullable
    public DescButton descButton;
    @JSONField(name = "items")
    @Nullable
    public List<VideoItem> videos;

    /** The card shows its two video slots only when both videos are there. */
    @JSONField(serialize = false)
    public boolean isValid() {
        return videos != null && videos.size() >= 2;
    }

    @Nullable
    @Override
    public DescButton getDescButton() {
        return descButton;
    }

    /** One video slot: cover, title and the cover's texts. */
    @Keep
    public static class VideoItem extends BasicIndexItem {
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
