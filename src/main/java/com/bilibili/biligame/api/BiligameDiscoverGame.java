package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A game as the discover page's sections list it.
 */
@Keep
public class BiligameDiscoverGame {
    public int gameBaseId;
    public String title;
    public String expandedName;
    public String icon;
    public int playedNum;
    public int source;
    public String smallGameLink;
    public int androidGameStatus;
    public String androidBookLink;
    public String testTitle;
    public String protocolLink;
}
