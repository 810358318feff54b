/*
 * Fastjson model of a page of nearby places, holding the PoiItemInfo list and whether more pages
 * exist.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

@Keep
public class LocationInfo {
    @JSONField(name = "has_more")
    public boolean hasMore;
    @Nullable
    public ArrayList<PoiItemInfo> pois;
}
