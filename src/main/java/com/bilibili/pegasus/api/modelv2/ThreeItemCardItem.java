package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

import java.util.List;

/** A titled group of three entries (three_item_v1 and its goto and badge styles) with a "more" link. */
@Keep
public class ThreeItemCardItem extends BasicIndexItem {
    @JSONField(name = "more_uri")
    @Nullable
    public String moreUri;
    @JSONField(name = "more_text")
    @Nullable
    public String moreText;
    @JSONField(name = "items")
    @Nullable
    public List<ThreeItemChildItem> items;

    @Keep
    public static class ThreeItemChildItem extends BasicIndexItem {
        @JSONField(name = "badge")
        @Nullable
        public String badge;
        @JSONField(name = "cover_left_text")
        @Nullable
        public String coverLeftText;
        @JSONField(name = "cover_left_icon")
        public int coverLeftIcon;
        @JSONField(name = "desc_text_1")
        @Nullable
        public String descText1;
        @JSONField(name = "desc_icon_1")
        public int descIcon1;
        @JSONField(name = "desc_text_2")
        @Nullable
        public String descText2;
        @JSONField(name = "desc_icon_2")
        public int descIcon2;
        @JSONField(name = "desc_1")
        @Nullable
        public String desc1;
        @JSONField(name = "desc_2")
        @Nullable
        public String desc2;
    }
}
