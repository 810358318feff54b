/*
 * One banner entry in the feed, parsed from JSON into an index item. It carries an id, image,
 * title and position, plus a set of ad fields and a raw extra object.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

@Keep
public class BannerItem extends BasicIndexItem {
    /**
     * The numeric fields here are primitives, so any key missing from the response reads as 0 or
     * false rather than null.
     */
    @JSONField(name = "id")
    public long id;

    @JSONField(name = "image")
    @Nullable
    public String image;

    /**
     * Position of this banner as given by the response.
     */
    @JSONField(name = "index")
    public int index;

    @JSONField(name = "title")
    @Nullable
    public String title;

    /** The ad fields of an ad banner, reported with its clicks. */
    @JSONField(name = "is_ad_loc")
    public boolean isAdLoc;

    @JSONField(name = "is_ad")
    public boolean isAd;

    @JSONField(name = "ad_cb")
    @Nullable
    public String adCb;

    @JSONField(name = "src_id")
    public long srcId;

    @JSONField(name = "ip")
    @Nullable
    public String ip;

    @JSONField(name = "server_type")
    public long serverType;

    @JSONField(name = "resource_id")
    public long resourceId;

    @JSONField(name = "card_index")
    public long cardIndex;

    @JSONField(name = "request_id")
    @Nullable
    public String requestId;

    @JSONField(name = "creative_id")
    public long creativeId;

    @JSONField(name = "show_url")
    @Nullable
    public String showUrl;

    /**
     * Kept as an untyped fastjson JSONObject, so its contents are read by key wherever it is used.
     */
    @JSONField(name = "extra")
    @Nullable
    public JSONObject extra;
}
