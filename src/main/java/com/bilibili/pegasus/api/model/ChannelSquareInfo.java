package com.bilibili.pegasus.api.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.category.CategoryMeta;

/**
 * The channel square: the promoted channels, each with two of its videos, and the regions shown
 * under them.
 */
@Keep
public class ChannelSquareInfo {
    @JSONField(name = "square")
    @Nullable
    public List<SquarePromoInfo> squarePromos;
    @JSONField(name = "region")
    @Nullable
    public ArrayList<CategoryMeta> regions;

    /** A promoted channel: its name, subscriber text, link and videos, and whether the user follows it. */
    @Keep
    public static class SquarePromoInfo {
        @JSONField(name = "channel_id")
        @Nullable
        public String channelId;
        @JSONField(name = "channel_name")
        @Nullable
        public String channelName;
        @JSONField(name = "desc")
        @Nullable
        public String channelNum;
        @JSONField(name = "uri")
        @Nullable
        public String uri;
        @JSONField(name = "is_atten")
        public boolean subscribed;
        @JSONField(name = "items")
        @Nullable
        public List<SquarePromoVideoItem> videos;

        /** Shown only with a channel and its two videos. */
        @JSONField(serialize = false)
        public boolean isValid() {
            return !TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(channelName) && videos != null && videos.size() >= 2;
        }
    }

    /** One video of a promoted channel, with the texts over its cover. */
    @Keep
    public static class SquarePromoVideoItem {
        @JSONField(name = "param")
        @Nullable
        public String id;
        @JSONField(name = "title")
        @Nullable
        public String title;
        @JSONField(name = "name")
        @Nullable
        public String name;
        @JSONField(name = "cover")
        @Nullable
        public String cover;
        @JSONField(name = "uri")
        @Nullable
        public String uri;
        @JSONField(name = "card_type")
        @Nullable
        public String type;
        @JSONField(name = "goto")
        @Nullable
        public String gotoType;
        @JSONField(name = "cover_left_text_1")
        @Nullable
        public String leftText1;
        @JSONField(name = "cover_left_icon_1")
        public int leftIcon1;
        @JSONField(name = "cover_left_text_2")
        @Nullable
        public String leftText2;
        @JSONField(name = "cover_left_icon_2")
        public int leftIcon2;
        @JSONField(name = "cover_right_text")
        @Nullable
        public String rightText;
    }
}
