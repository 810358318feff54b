package com.bilibili.bangumi.data.page.review;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * What the review editor works on: the work, the user's review of it (toBeEdit when it exists
 * already) and what was published. It travels between pages as its JSON text.
 */
@Keep
public class ReviewPublishInfo implements Parcelable {

    @JSONField(name = "media")
    public ReviewMediaBase mediaInfo;

    @JSONField(name = "review")
    public UserReview userReview;

    @JSONField(name = "publish")
    public PublishReview publishReview;

    @JSONField(name = "to_be_edit")
    public boolean toBeEdit;

    /**
     * An info with an empty review and rating, ready for the editor to fill.
     */
    public static ReviewPublishInfo createInstance() {
        ReviewPublishInfo info = new ReviewPublishInfo();
        info.userReview = new UserReview();
        info.userReview.voterRating = new UserReview.VoterRating();
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Creator<ReviewPublishInfo> CREATOR = new Creator<ReviewPublishInfo>() {
        @Override
        public ReviewPublishInfo createFromParcel(Parcel source) {
            return JSON.parseObject(source.readString(), ReviewPublishInfo.class);
        }

        @Override
        public ReviewPublishInfo[] newArray(int size) {
            return new ReviewPublishInfo[size];
        }
    };

    /**
     * The review as published, with the score given.
     */
    @Keep
    public static class PublishReview {
        @JSONField(name = "review")
        public UserReview review;

        @JSONField(name = "score")
        public int score;
    }
}
