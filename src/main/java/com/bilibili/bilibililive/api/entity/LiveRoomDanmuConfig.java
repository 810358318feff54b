/*
 * Holds three tuning values read from the JSON keys refresh_row_factor, refresh_rate and
 * max_delay. The only constructor sets all three at once.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LiveRoomDanmuConfig {
    @JSONField(name = "refresh_row_factor")
    public double mRefreshRowFactor;
    @JSONField(name = "refresh_rate")
    public int mRefreshRate;
    @JSONField(name = "max_delay")
    public int mMaxDelay;

    public LiveRoomDanmuConfig(double refreshRowFactor, int refreshRate, int maxDelay) {
        mRefreshRowFactor = refreshRowFactor;
        mRefreshRate = refreshRate;
        mMaxDelay = maxDelay;
    }
}
