package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A game with a strategy collection, in the strategy subscribe lists.
 */
@Keep
public class BiligameStrategyGame {
    public int gameBaseId;
    public String strategyId;
    public String coverImage;
    /** Where the subscribed strip was scrolled to: its first game keeps it. */
    @JSONField(serialize = false)
    public int scrollPosition;
    @JSONField(serialize = false)
    public int scrollOffset;
}
