package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A recommended video in the attention list, with its up.
 */
@Keep
public class RecommendVideoInfo {
    public String avId;
    public String title;
    public String cover;
    public long duration;
    public long pubDate;
    public long play;
    public long danmaku;
    public String tagName;
    public int gameBaseId;
    public long mid;
    public String name;
    public String face;
    public int officialVerifyType;
}
