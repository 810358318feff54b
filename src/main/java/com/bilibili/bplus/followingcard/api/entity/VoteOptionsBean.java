package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a vote, as VoteExtend keeps and parcels its options list.
 */
public class VoteOptionsBean implements Parcelable {

    public VoteOptionsBean() {
    }

    protected VoteOptionsBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<VoteOptionsBean> CREATOR = new Creator<VoteOptionsBean>() {
        @Override
        public VoteOptionsBean createFromParcel(Parcel in) {
            return new VoteOptionsBean(in);
        }

        @Override
        public VoteOptionsBean[] newArray(int size) {
            return new VoteOptionsBean[size];
        }
    };
}
