package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A game whose strategies the user may subscribe to.
 */
@Keep
public class BiligameRecommendStrategy {
    public String strategyId;
    public String gameIcon;
    public String gameName;
    public String expandedName;
    public int subscribeCount;
}
