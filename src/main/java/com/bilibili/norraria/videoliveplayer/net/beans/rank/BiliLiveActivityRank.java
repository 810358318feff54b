package com.bilibili.norraria.videoliveplayer.net.beans.rank;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A live API answer (see LiveApiClient): a page of a room's activity rank. */
@Keep
public class BiliLiveActivityRank {
    @JSONField(name = "list")
    public List<LiveActivityRankItem> list;

    @JSONField(name = "total_page")
    public int totalPage;

    /** The viewer's own place on the list (rank 0 or score 0: not ranked, only the text). */
    @JSONField(name = "own")
    public BiliLiveMobileRank.Own own;

    /** The activity the list ranks, shown above it. */
    @JSONField(name = "activity_info")
    public LiveActivityRankInfo activityInfo;

    /** The activity: its title and the page that tells of it. */
    @Keep
    public static class LiveActivityRankInfo {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "url")
        public String url;
    }

    /** One viewer on the list: place, name, face, guard level, score and the activity's coin. */
    @Keep
    public static class LiveActivityRankItem {
        @JSONField(name = "uid")
        public long uid;
        @JSONField(name = "uname")
        public String uname;
        @JSONField(name = "face")
        public String face;
        @JSONField(name = "rank")
        public int rank;
        @JSONField(name = "score")
        public long score;
        @JSONField(name = "guard_level")
        public int guardLevel;
        @JSONField(name = "is_self")
        public int isSelf;
        @JSONField(name = "coin_url")
        public CoinUrl coinUrl;
    }

    /** The activity coin's picture. */
    @Keep
    public static class CoinUrl {
        @JSONField(name = "src")
        public String src;
    }
}
