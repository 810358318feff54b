package com.bilibili.ad.adview.videodetail.panel.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Top-level ad payload: one Icon plus two Dm lists, each null when its key is missing.
 */
@Keep
public class DmAdvert {
    @JSONField(name = "icon")
    public Icon icon;

    @JSONField(name = "ads_info")
    public List<Dm> adsInfo;

    @JSONField(name = "ads_float_layers")
    public List<Dm> adsFloatLayers;
}
