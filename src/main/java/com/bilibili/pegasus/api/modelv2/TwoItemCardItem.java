package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasDescButton;

import java.util.List;

/** A row of two entries (two_item_v2, live_up_rcmd): the holders bind items[0] and items[1]. */
@Keep
public class TwoItemCardItem extends BasicIndexItem {
    @JSONField(name = "items")
    @Nullable
    public List<Item> items;

    @Keep
    public static class Item extends BasicIndexItem implements HasDescButton {
        @JSONField(name = "online")
        @Nullable
        public String online;
        @JSONField(name = "badge")
        @Nullable
        public String badge;
        @JSONField(name = "icon_type")
        public int iconType;
        @JSONField(name = "desc_button")
        @Nullable
        public DescButton descButton;

        @Nullable
        @Override
        public DescButton getDescButton() {
            return descButton;
        }
    }
}
