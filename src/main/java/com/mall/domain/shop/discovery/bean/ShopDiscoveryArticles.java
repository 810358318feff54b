/*
 * One image-and-text article in the discovery feed, bound by fastjson from keys such as
 * image_urls, jump_url and template_id.
 */
package com.mall.domain.shop.discovery.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class ShopDiscoveryArticles implements Serializable {
    @JSONField(name = "id")
    public long id;
    /**
     * imageUrls is left null when the key is absent; nothing here supplies an empty list.
     */
    @JSONField(name = "image_urls")
    public List<String> imageUrls;
    @JSONField(name = "jump_url")
    public String jumpUrl;
    @JSONField(name = "summary")
    public String summary;
    @JSONField(name = "template_id")
    public int templateId;
    @JSONField(name = "title")
    public String title;
}
