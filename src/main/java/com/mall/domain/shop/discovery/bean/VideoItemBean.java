/*
 * One video in the discovery feed: id under aid, a duration, cover image under pic, jump link,
 * title and nested counters from stat.
 */
package com.mall.domain.shop.discovery.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class VideoItemBean implements Serializable {
    @JSONField(name = "aid")
    public long aid;
    @JSONField(name = "duration")
    public long duration;
    @JSONField(name = "jump_url")
    public String jumpUrl;
    @JSONField(name = "pic")
    public String pic;
    /**
     * stats is null when the response has no stat object, so read its counts only after a null
     * check.
     */
    @JSONField(name = "stat")
    public ItemStats stats;
    @JSONField(name = "title")
    public String title;
}
