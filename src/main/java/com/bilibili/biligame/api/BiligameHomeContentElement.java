package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import java.util.List;

/**
 * An item of the home page's featured content: a game, a topic with its games, or a picture card.
 */
@Keep
public class BiligameHomeContentElement {
    public int type;
    public int gameBaseId;
    public String title;
    public String gameName;
    public String expandedName;
    public String subtitle;
    public String icon;
    public String image;
    public String firstImage;
    public String gameType;
    public float grade;
    public long bIndex;
    public int validCommentCount;
    public String recommendDesc;
    public String cornerMarker;
    public int gameStatus;
    public String testTitle;
    public String topicId;
    public List<BiligameTag> tags;
    public List<TopicGame> games;
    
        /** The game this item is about, as the game lists hand it on. */
        public BiligameMainGame getGameInfo() {
            BiligameMainGame game = new BiligameMainGame();
            game.gameBaseId = gameBaseId;
            game.title = title;
            game.expandedName = expandedName;
            game.icon = icon;
            game.tags = tags;
            game.grade = grade;
            game.validCommentNumber = validCommentCount;
            game.androidGameStatus = gameStatus;
            return game;
        }
}
