/*
 * Describes one span of text by location and length, along with an int type code that defaults to
 * AT_TYPE and optional string data. It converts to and from JSON with fastjson, toString returns
 * that JSON, and it also passes through an Android Parcel.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ControlIndex implements Parcelable {

    public static final int AT_TYPE = 1;
    public static final int LOTTERY_TYPE = 2;
    public static final int VOTE_TYPE = 3;

    public static final int LOCAL_MESSAGE_TYPE = 999;

    @JSONField(name = "location")
    public int mLocation;

    @JSONField(name = "length")
    public int mLength;

    /**
     * Defaults to AT_TYPE, so JSON without a "type" key yields 1.
     */
    @JSONField(name = "type")
    public int mType = AT_TYPE;

    @JSONField(name = "data")
    @Nullable
    public String mData;

    public ControlIndex() {
    }

    /**
     * Reads location, length, type and data in the order writeToParcel writes them. The two
     * methods must change together.
     */
    protected ControlIndex(Parcel in) {
        mLocation = in.readInt();
        mLength = in.readInt();
        mType = in.readInt();
        mData = in.readString();
    }

    public static final Parcelable.Creator<ControlIndex> CREATOR = new Parcelable.Creator<ControlIndex>() {
        @Override
        public ControlIndex createFromParcel(Parcel source) {
            return new ControlIndex(source);
        }

        @Override
        public ControlIndex[] newArray(int size) {
            return new ControlIndex[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static ControlIndex fromJsonString(String source) {
        // Keys in the JSON follow the @JSONField names, such as "location", not the m-prefixed
        // field names.
        return JSON.parseObject(source, ControlIndex.class);
    }

    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mLocation);
        dest.writeInt(this.mLength);
        dest.writeInt(this.mType);
        dest.writeString(this.mData);
    }
}
