package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One option of a vote, as VoteExtend keeps and parcels its options list.
 */
public class VoteOptionsBean implements Parcelable {

    public String desc;
    public int cnt;
    @JSONField(name = "img_url")
    public String imgUrl;

    public VoteOptionsBean() {
    }

    protected VoteOptionsBean(Parcel in) {
        desc = in.readString();
        cnt = in.readInt();
        imgUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
        dest.writeInt(cnt);
        dest.writeString(imgUrl);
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
