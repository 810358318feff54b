package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A banner of the column home, with the ad fields its click and show reports carry. */
@Keep
public class ColumnBanner {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "image")
    public String image;
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "index")
    public int index;
    @JSONField(name = "is_ad_loc")
    public boolean isAdLoc;
    @JSONField(name = "is_ad")
    public boolean isAd;
    @JSONField(name = "cm_mark")
    public int cmMark;
    @JSONField(name = "ad_cb")
    public String adCb;
    @JSONField(name = "src_id")
    public long srcId;
    @JSONField(name = "client_ip")
    public String ip;
    @JSONField(name = "server_type")
    public int serverType;
    @JSONField(name = "resource_id")
    public long resourceId;
    @JSONField(name = "request_id")
    public String requestId;
}
