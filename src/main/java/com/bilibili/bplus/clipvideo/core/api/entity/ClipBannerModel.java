package com.bilibili.bplus.clipvideo.core.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A banner of the clip-video home: its picture and the link it opens. */
@Keep
public class ClipBannerModel {
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "link")
    public String link;
}
