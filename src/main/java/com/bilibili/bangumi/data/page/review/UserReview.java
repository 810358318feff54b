package com.bilibili.bangumi.data.page.review;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * A review (type 1 short, 2 long) with its author, the score it gives and its counts. It travels
 * between pages as its JSON text.
 */
@Keep
public class UserReview implements Parcelable {

    @JSONField(name = "review_id")
    public int reviewId;

    @JSONField(name = "review_type")
    public int reviewType;

    @JSONField(name = "title")
    public String reviewTitle;

    @JSONField(name = "content")
    public String reviewContent;

    @JSONField(name = "ctime")
    public long publishTime;

    @JSONField(name = "likes")
    public int likes;

    @JSONField(name = "reply")
    public int reply;

    @JSONField(name = "liked")
    public boolean isLiked;

    @JSONField(name = "disliked")
    public boolean isDisliked;

    @JSONField(name = "has_coin_cost")
    public boolean hasCoinCost;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "author")
    public ReviewAuthor author;

    @JSONField(name = "user_rating")
    public VoterRating voterRating;

    @JSONField(name = "user_season")
    public UserSeason userSeason;

    @JSONField(name = "media")
    public ReviewMediaBase media;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Creator<UserReview> CREATOR = new Creator<UserReview>() {
        @Override
        public UserReview createFromParcel(Parcel source) {
            return JSON.parseObject(source.readString(), UserReview.class);
        }

        @Override
        public UserReview[] newArray(int size) {
            return new UserReview[size];
        }
    };

    @Keep
    public static class VoterRating {
        @JSONField(name = "score")
        public int score;
    }

    @Keep
    public static class UserSeason {
        @JSONField(name = "last_index_show")
        public String lastIndexShow;
    }
}
