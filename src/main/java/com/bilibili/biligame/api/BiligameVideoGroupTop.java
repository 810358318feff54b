package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A game's top video group in the attention list.
 */
@Keep
public class BiligameVideoGroupTop {
    public String gameBaseId;
    public String gameName;
    public String name;
    public String categoryName;
    public String cover;
    public String tag;
    public long watchCount;
    public int source;
    public int status;
    public String link;
    public String bookingLink;
    public String smallGameLink;
}
