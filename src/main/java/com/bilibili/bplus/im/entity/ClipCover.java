/*
 * Holds a clip's cover image string, read by fastjson from the JSON key default and passed between
 * components as a Parcelable that writes and reads that single string. @Keep stops code shrinking
 * from removing or renaming the class, which the reflection-based mapping depends on.
 */
package com.bilibili.bplus.im.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ClipCover implements Parcelable {
    @JSONField(name = "default")
    public String mDefault;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDefault);
    }

    public ClipCover() {
    }

    protected ClipCover(Parcel in) {
        this.mDefault = in.readString();
    }

    public static final Parcelable.Creator<ClipCover> CREATOR = new Parcelable.Creator<ClipCover>() {
        @Override
        public ClipCover createFromParcel(Parcel source) {
            return new ClipCover(source);
        }

        @Override
        public ClipCover[] newArray(int size) {
            return new ClipCover[size];
        }
    };
}
