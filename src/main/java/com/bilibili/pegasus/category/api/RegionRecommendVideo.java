package com.bilibili.pegasus.category.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A region's recommend page: its banners, operation cards, recommended and new videos, and the
 * cursors of the next pages.
 */
@Keep
public class RegionRecommendVideo {
    @JSONField(name = "banner")
    @Nullable
    public List<Banner> banners;
    @JSONField(name = "card")
    @Nullable
    public List<CategoryIndex> cards;
    @JSONField(name = "recommend")
    @Nullable
    public List<BiliVideoV2> recommend;
    @JSONField(name = "new")
    @Nullable
    public List<BiliVideoV2> newVideo;
    @JSONField(name = "ctop")
    public long cTop;
    @JSONField(name = "cbottom")
    public long cBottom;

    @Nullable
    public List<Banner> getBannerList() {
        return banners;
    }

    /** A banner of the page; an ad banner also carries what the ad reports send. */
    @Keep
    public static class Banner {
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "title")
        @Nullable
        public String title;
        @JSONField(name = "image")
        @Nullable
        public String image;
        @JSONField(name = "uri")
        @Nullable
        public String uri;
        @JSONField(name = "hash")
        @Nullable
        public String hash;
        @JSONField(name = "cm_mark")
        public long cmMark;
        @JSONField(name = "is_ad_loc")
        public boolean isAdLoc;
        @JSONField(name = "is_ad")
        public boolean isAd;
        @JSONField(name = "ad_cb")
        @Nullable
        public String adCb;
        @JSONField(name = "src_id")
        public long srcId;
        @JSONField(name = "index")
        public long index;
        @JSONField(name = "client_ip")
        @Nullable
        public String ip;
        @JSONField(name = "server_type")
        public long serverType;
        @JSONField(name = "resource_id")
        public long resourceId;
        @JSONField(name = "request_id")
        @Nullable
        public String requestId;
        @JSONField(name = "creative_id")
        public long creativeId;
        @JSONField(name = "card_index")
        public long cardIndex;
        @JSONField(name = "show_url")
        @Nullable
        public String showUrl;
        @JSONField(name = "click_url")
        @Nullable
        public String clickUrl;
        @JSONField(name = "extra")
        @Nullable
        public JSONObject extra;
    }
}
