package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A strategy article or video.
 */
@Keep
public class BiligameStrategyPage {
    public int contentType;
    public String articleId;
    public String articleTitle;
    public String avId;
    public String aid;
    public String strategyId;
    public String strategySummary;
    public String strategyCategoryName;
    public int gameBaseId;
    public String gameName;
    public String expandedName;
    public String userId;
    public String userName;
    public String userAvatar;
    public String clipCoverImage;
    public int upCount;
    public int viewCount;
}
