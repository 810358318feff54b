/*
 * Holds a vote's id and title, filled from JSON under the fastjson field names vote_id and title,
 * and passed between Android components as a Parcelable.
 */
package com.bilibili.app.comm.comment2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class BiliVote implements Parcelable {
    @JSONField(name = "vote_id")
    public long voteId;

    @JSONField(name = "title")
    public String title;

    public BiliVote() {

    }

    /**
     * Reads the title first and then the id, the same order writeToParcel writes them. Changing
     * one order without the other misaligns the fields.
     */
    protected BiliVote(Parcel in) {
        title = in.readString();
        voteId = in.readLong();
    }

    public static final Creator<BiliVote> CREATOR = new Creator<BiliVote>() {
        @Override
        public BiliVote createFromParcel(Parcel in) {
            return new BiliVote(in);
        }

        @Override
        public BiliVote[] newArray(int size) {
            return new BiliVote[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeLong(voteId);
    }
}
