package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A strategy (an article or a video) of the home page's strategy section.
 */
@Keep
public class BiligameHotStrategy {
    public static final int STRATEGY_TYPE_NORMAL = 1;
    public static final int STRATEGY_TYPE_VIDEO = 2;
    public String articleid;
    public String strategyid;
    public String avid;
    public int contentType;
    public String title;
    public String coverImage;
    public String gameName;
    public String expandedName;
    public int upCount;
    public int viewCount;
}
