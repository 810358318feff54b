package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasDescButton;

import java.util.List;

/** A row of three uploaders or channels (three_item_h), each with a follow or subscribe button. */
@Keep
public class ThreeItemHItem extends BasicIndexItem implements HasDescButton {
    @JSONField(name = "desc_button")
    @Nullable
    public DescButton descButton;
    @JSONField(name = "items")
    @Nullable
    public List<Items> items;

    @Nullable
    @Override
    public DescButton getDescButton() {
        return descButton;
    }

    @Keep
    public static class Items extends BasicIndexItem {
        @JSONField(name = "desc")
        @Nullable
        public String desc;
        @JSONField(name = "cover_type")
        public int coverType;
        @JSONField(name = "official_icon")
        public int officialIcon;
        @JSONField(name = "desc_button")
        @Nullable
        public DescButton descButton;
    }
}
