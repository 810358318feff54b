/*
 * Banner entry read from JSON by fastjson; @JSONField maps snake_case keys such as is_ad and
 * creative_type, and the keys uri and image, onto these fields, and @Keep keeps the class through
 * shrinking.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class VipBannerInfo {
    public long id;
    public String title;
    @JSONField(name = "is_ad")
    public boolean isAd;
    @JSONField(name = "cm_mark")
    public int cmMark;
    public int index;
    @JSONField(name = "request_id")
    public long requestId;
    @JSONField(name = "resource_id")
    public String resourceId;
    public String hash;
    @JSONField(name = "server_type")
    public int serverType;
    @JSONField(name = "uri")
    public String jumpUrl;
    @JSONField(name = "image")
    public String imageUrl;
    @JSONField(name = "creative_type")
    public int creativeType;

}
