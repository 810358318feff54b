package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A user's comment on a game, with the game it is about and how others rated it.
 */
@Keep
public class BiligameComment {
    public String commentNo;
    public int baseId;
    public String name;
    public String expandedName;
    public String icon;
    public int grade;
    public String content;
    public String publishTime;
    public int upCount;
    public int downCount;
    public int replyCount;
    public int evaluateStatus;
    public int gameStatus;
    public int source;
    public String bookLink;
    public String protocolLink;
}
