package com.bilibili.bangumi.data.page.review;

import android.os.Parcel;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A work's review page: the work, the signed-in user's own rating and reviews of it, its counts
 * and the first long and short reviews.
 */
@Keep
public class ReviewMediaDetail extends ReviewMediaBase {

    @JSONField(name = "copyright")
    public CopyRight copyRight;

    @JSONField(name = "stat")
    public Stat stat;

    @JSONField(name = "user_rating")
    public UserRating userRating;

    @JSONField(name = "user_season")
    public UserReview.UserSeason userSeason;

    @JSONField(name = "long_review")
    public ReviewList longReview;

    @JSONField(name = "short_review")
    public ReviewList shortReview;

    public int getLongReviewSize() {
        return longReview == null || longReview.list == null ? 0 : longReview.list.size();
    }

    public int getShortReviewSize() {
        return shortReview == null || shortReview.list == null ? 0 : shortReview.list.size();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Creator<ReviewMediaDetail> CREATOR = new Creator<ReviewMediaDetail>() {
        @Override
        public ReviewMediaDetail createFromParcel(Parcel source) {
            return JSON.parseObject(source.readString(), ReviewMediaDetail.class);
        }

        @Override
        public ReviewMediaDetail[] newArray(int size) {
            return new ReviewMediaDetail[size];
        }
    };

    @Keep
    public static class CopyRight {
        @JSONField(name = "is_started")
        public boolean isStarted;
    }

    @Keep
    public static class Stat {
        @JSONField(name = "views")
        public long views;

        @JSONField(name = "favorites")
        public long favourites;
    }

    /**
     * The signed-in user's score of the work and the reviews they wrote of it.
     */
    @Keep
    public static class UserRating {
        @JSONField(name = "score")
        public int score;

        @JSONField(name = "has_coin_cost")
        public boolean hasCoinCost;

        @JSONField(name = "is_open")
        public boolean isReviewEnable;

        @JSONField(name = "article_url")
        public String articleUrl;

        @JSONField(name = "long_review")
        public UserReview longReview;

        @JSONField(name = "short_review")
        public UserReview shortReview;
    }

    @Keep
    public static class ReviewList {
        @JSONField(name = "list")
        public List<UserReview> list;

        @JSONField(name = "total")
        public int total;
    }
}
