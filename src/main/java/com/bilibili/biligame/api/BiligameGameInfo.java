package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import java.util.List;

/**
 * What is new about a played game in the attention list: its strategies, activity, live room, gift, dynamic and news.
 */
@Keep
public class BiligameGameInfo {
    public List<StrategyInfo> gameStrategy;
    public ActivityInfo gameActivity;
    public LiveInfo gameLive;
    public GiftInfo gameGift;
    public DynamicInfo gameDynamic;
    public NewsInfo gameNews;

    /** A strategy article or video. */
    @Keep
    public static class StrategyInfo {
        public int contentType;
        public String avId;
        public String articleId;
        public String strategyId;
        public String title;
        public String coverImage;
    }

    /** An activity: type 1 opens its link, type 2 its detail page. */
    @Keep
    public static class ActivityInfo {
        public long id;
        public int type;
        public String title;
        public String jumpUrl;
        public long beginTime;
    }

    /** The game's live room: its title, its viewers and whether more rooms are live (1). */
    @Keep
    public static class LiveInfo {
        public String liveId;
        public String liveName;
        public int online;
        public int isShowMore;
    }

    /** The game's gifts: the first one's title and how many there are. */
    @Keep
    public static class GiftInfo {
        public String title;
        public int count;
    }

    /** The game's latest dynamic and its poster. */
    @Keep
    public static class DynamicInfo {
        public long uid;
        public String content;
    }

    /** The game's latest news. */
    @Keep
    public static class NewsInfo {
        public String newsId;
        public String title;
    }
}
