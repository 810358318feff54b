package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A game of a featured topic.
 */
@Keep
public class TopicGame {
    public int gameBaseId;
    public String title;
    public String icon;
    public String image;
    @JSONField(name = "game_id")
    public int gameId;
    public int source;
    public int status;
    public String link;
    @JSONField(name = "small_game_link")
    public String smallGameLink;
}
