package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A game's strategy collection in the subscribe list, grouped by its first letter.
 */
@Keep
public class BiligameStrategy {
    public String strategyId;
    public String gameName;
    public String expandedName;
    public String gameIcon;
    public String letterGroup;
    public String subscribeStatus;
}
