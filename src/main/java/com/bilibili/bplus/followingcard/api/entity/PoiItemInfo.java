/*
 * Pairs a place entry, possibly null, with a user count, both filled by fastjson from snake_case
 * keys.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PoiItemInfo {
    @JSONField(name = "poi_info") @Nullable public PoiInfo poiInfo;
    @JSONField(name = "user_count") public long userCount;
}
