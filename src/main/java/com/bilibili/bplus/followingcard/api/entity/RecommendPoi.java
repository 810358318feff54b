/*
 * Pairs a place with its parent place, which fastjson reads from the poi and parent_poi keys.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class RecommendPoi {

    @JSONField(name = "poi")
    public PoiInfo poiInfo;

    @JSONField(name = "parent_poi")
    public PoiInfo poiParent;

}
