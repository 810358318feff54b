package com.bilibili.bangumi.data.page.entrance;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An item of a hot recommendation list: a season (linkType 1, linkValue its season id) or an
 * activity page, with its score, publish time and the user's follow state.
 */
@Keep
public class RecommendDetailItem {
    @JSONField(name = "title")
    public String title;

    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "cover")
    public String cover;

    @JSONField(name = "link")
    public String link;

    @JSONField(name = "link_type")
    public int linkType;

    @JSONField(name = "link_value")
    public long linkValue;

    @JSONField(name = "season_type")
    public int seasonType;

    /** 1 shows the play button. */
    @JSONField(name = "play_icon")
    public int playIcon;

    /** 1 shows the follow button. */
    @JSONField(name = "follow_icon")
    public int followIcon;

    @JSONField(name = "status")
    public Status status;

    @JSONField(name = "rating")
    public Rating rating;

    @JSONField(name = "publish_time")
    public PublishTime publishTime;

    @Keep
    public static class Status {
        /** 1 when the user follows the season. */
        @JSONField(name = "follow")
        public int follow;
    }

    @Keep
    public static class Rating {
        @JSONField(name = "score")
        public float score;
    }

    @Keep
    public static class PublishTime {
        /** The label's colour, "#rrggbb". */
        @JSONField(name = "color")
        public String color;

        /** The time in seconds. */
        @JSONField(name = "ts")
        public long ts;
    }
}
