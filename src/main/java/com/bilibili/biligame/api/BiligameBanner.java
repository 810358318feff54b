package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A banner of the game center: a game, a topic or a link, with its picture.
 */
@Keep
public class BiligameBanner {
    public int gameBaseId;
    public int bannerType;
    public String name;
    public String url;
    public String image;
    public int source;
    public String betaImage;
    public String smallGameLink;
    public int androidGameStatus;
    public String protocolLink;
    public String topicId;
}
