/*
 * Maps one banner entry from JSON with fastjson. Each JSONField name gives the exact key read into
 * the field below it. The class holds data only and has no behaviour.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Keep stops code shrinking from removing or renaming the fields, which fastjson's binding by key
 * depends on.
 */
@Keep
public class UpperMainBanner {
    @JSONField(name = "id")
    public long id;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "content")
    public String content;

    @JSONField(name = "image")
    public String image;

    @JSONField(name = "link")
    public String link;

    @JSONField(name = "rank")
    public long rank;

    @JSONField(name = "resource_id")
    public long resource_id;

    @JSONField(name = "hash")
    public String hash;

    @JSONField(name = "index")
    public long index;

    @JSONField(name = "server_type")
    public long server_type;

    @JSONField(name = "src_id")
    public long src_id;

    /**
     * is_ad_loc and is_ad are booleans, so a key missing from the JSON leaves them false.
     */
    @JSONField(name = "is_ad_loc")
    public boolean is_ad_loc;

    @JSONField(name = "request_id")
    public String request_id;

    @JSONField(name = "pic")
    public String pic;

    @JSONField(name = "show_url")
    public String show_url;

    @JSONField(name = "click_url")
    public String click_url;

    @JSONField(name = "ad_cb")
    public String ad_cb;

    @JSONField(name = "extra")
    public String extra;

    @JSONField(name = "uri")
    public String uri;

    @JSONField(name = "is_ad")
    public boolean is_ad;

    @JSONField(name = "client_ip")
    public String client_ip;

    @JSONField(name = "creative_type")
    public long creative_type;

    @JSONField(name = "cm_mark")
    public long cm_mark;
}
