package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A video of a game's video list.
 */
@Keep
public class BiligameVideoItem {
    public String id;
    public String title;
    public int gameId;
    public String gameFrom;
    public String userId;
    public int sourceType;
    public int statusCode;
    public String rawUrl;
    public String link;
}
