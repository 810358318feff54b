package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

/** A banner of the search discover page; ad banners carry the ad report fields. */
@Keep
public class SearchBannerResource {
    @Nullable
    @JSONField(name = "id")
    public String id;
    @Nullable
    @JSONField(name = "image")
    public String image;
    @Nullable
    @JSONField(name = "uri")
    public String uri;
    @JSONField(name = "cm_mark")
    public long cm_mark;
    @JSONField(name = "is_ad_loc")
    public boolean isAdLoc;
    @JSONField(name = "is_ad")
    public boolean isAd;
    @Nullable
    @JSONField(name = "ad_cb")
    public String adCb;
    @JSONField(name = "src_id")
    public long srcId;
    @JSONField(name = "index")
    public int index;
    @Nullable
    @JSONField(name = "client_ip")
    public String ip;
    @JSONField(name = "server_type")
    public int serverType;
    @JSONField(name = "resource_id")
    public long resourceId;
    @JSONField(name = "card_index")
    public int cardIndex;
    @JSONField(name = "request_id")
    public String requestId;
    @JSONField(name = "creative_id")
    public long creativeId;
    @JSONField(name = "show_url")
    public String showUrl;
    @JSONField(name = "click_url")
    public String clickUrl;
    @JSONField(name = "extra")
    public JSONObject extra;
}
