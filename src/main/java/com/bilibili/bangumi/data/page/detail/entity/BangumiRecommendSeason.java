package com.bilibili.bangumi.data.page.detail.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A season recommended under the season detail.
 */
@Keep
public class BangumiRecommendSeason {
    @JSONField(name = "season_id")
    public int seasonId;
    @JSONField(name = "season_type")
    public int seasonType;
    public String title;
    public String cover;
    public String url;
    public String badge;
    @JSONField(name = "badge_type")
    public int badgeType;
    @JSONField(name = "is_auto")
    public boolean isAuto;
    @JSONField(name = "new_ep")
    public NewEp newEp;
    public Stat stat;
    public Rating rating;

    public boolean getIsAuto() {
        return isAuto;
    }

    @Keep
    public static class NewEp {
        public String cover;
        @JSONField(name = "index_show")
        public String indexShow;
    }

    @Keep
    public static class Stat {
        public long view;
        @JSONField(name = "follow")
        public long followNum;
    }

    @Keep
    public static class Rating {
        @JSONField(name = "score")
        public float scoreNum;
        @JSONField(name = "count")
        public long peopleCount;
    }
}
