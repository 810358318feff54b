package com.bilibili.pegasus.api.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

/** The ad fields that a feed item carries; AdRouter reports them with the item's plays and views. */
@Keep
public class AdInfo {
    @JSONField(name = "is_ad_loc")
    public boolean isAdLoc;
    @JSONField(name = "is_ad")
    public boolean isAd;
    @JSONField(name = "ad_cb")
    @Nullable
    public String ad_cb;
    @JSONField(name = "src_id")
    public long srcId;
    @JSONField(name = "index")
    public long adIndex;
    @JSONField(name = "ip")
    @Nullable
    public String ip;
    @JSONField(name = "server_type")
    public long serverType;
    @JSONField(name = "resource_id")
    public long resourceId;
    @JSONField(name = "id")
    public long id;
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
