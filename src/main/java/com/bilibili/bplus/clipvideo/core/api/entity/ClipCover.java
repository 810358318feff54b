/*
 * Wraps the single default cover string of a clip so that fastjson can decode it from JSON and
 * Android components can pass it as a Parcelable.
 */
package com.bilibili.bplus.clipvideo.core.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ClipCover implements Parcelable {
    @JSONField(name = "default")
    public String mDefault;

    public ClipCover() {
    }

    /**
     * Reads the one string that writeToParcel writes, so a null mDefault comes back as null after
     * the round trip.
     */
    protected ClipCover(Parcel in) {
        mDefault = in.readString();
    }

    public static final Creator<ClipCover> CREATOR = new Creator<ClipCover>() {
        @Override
        public ClipCover createFromParcel(Parcel in) {
            return new ClipCover(in);
        }

        @Override
        public ClipCover[] newArray(int size) {
            return new ClipCover[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDefault);
    }
}
