package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A game of a featured topic.
 */
@Keep
public class TopicGame {
    public int gameBaseId;
    public String title;
    public String icon;
    public String image;
}
