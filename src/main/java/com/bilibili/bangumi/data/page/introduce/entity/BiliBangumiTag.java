package com.bilibili.bangumi.data.page.introduce.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A tag of a season, as its introduction lists it.
 */
public class BiliBangumiTag implements Parcelable {

    @JSONField(name = "name")
    public String mName;

    public BiliBangumiTag() {
    }

    protected BiliBangumiTag(Parcel in) {
        mName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BiliBangumiTag> CREATOR = new Creator<BiliBangumiTag>() {
        @Override
        public BiliBangumiTag createFromParcel(Parcel in) {
            return new BiliBangumiTag(in);
        }

        @Override
        public BiliBangumiTag[] newArray(int size) {
            return new BiliBangumiTag[size];
        }
    };
}
