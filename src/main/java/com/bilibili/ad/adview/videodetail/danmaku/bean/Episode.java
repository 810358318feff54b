/*
 * JSON-mapped episode entry; AdsControl.shouldLoadDm compares its epid against the id passed in.
 */
package com.bilibili.ad.adview.videodetail.danmaku.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Episode {
    @JSONField(name = "epid")
    public long epid;
    @JSONField(name = "has_recommend")
    public boolean has_recommend;
}
