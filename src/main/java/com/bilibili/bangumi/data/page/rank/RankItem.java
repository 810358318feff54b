package com.bilibili.bangumi.data.page.rank;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bangumi.data.page.entrance.Episode;

/**
 * One season of a ranking list (RankItemViewModel's row): its place, score, cover or newest
 * episode, badge and link. rankType names the list ("tv", "jp", "movie", "cn").
 */
@Keep
public class RankItem {
    @JSONField(name = "season_id")
    public long seasonId;
    public String title;
    public String cover;
    public String badge;
    @JSONField(name = "badge_type")
    public int badgeType;
    public int pts;
    @JSONField(name = "rank")
    public int rankIndex;
    @JSONField(name = "rank_type")
    public String rankType;
    public String url;
    @JSONField(name = "new_ep")
    public Episode newestEp;
    @JSONField(name = "stat")
    public CountInfo countInfo;

    @Keep
    public static class CountInfo {
        public long danmaku;
    }
}
