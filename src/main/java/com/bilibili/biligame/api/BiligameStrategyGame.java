package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A game with a strategy collection, in the strategy subscribe lists.
 */
@Keep
public class BiligameStrategyGame {
    public int gameBaseId;
    public String strategyId;
    public String coverImage;
}
