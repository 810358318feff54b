package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

import java.util.List;

/** A titled row of three recommendations (three_item_h_v4) with a "more" link; each may carry a badge. */
@Keep
public class ThreeItemHV4Item extends BasicIndexItem {
    @JSONField(name = "more_uri")
    @Nullable
    public String moreUri;
    @JSONField(name = "more_text")
    @Nullable
    public String moreText;
    @JSONField(name = "items")
    @Nullable
    public List<Item> items;

    @Keep
    public static class Item extends BasicIndexItem {
        @JSONField(name = "desc")
        @Nullable
        public String desc;
        @JSONField(name = "badge")
        @Nullable
        public String badge;
        /** "purple" gives the special badge colour, any other value the default one. */
        @JSONField(name = "badge_color")
        @Nullable
        public String badgeColor;
    }
}
