/*
 * Holds the emoji type code that fastjson reads from "emoji_type", with EMOJI_TV and
 * EMOJI_YELLOW_FACE as named values. It passes through an Android Parcel as a single int.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ExtendFrom implements Parcelable {

    public static final int EMOJI_TV = 0;
    public static final int EMOJI_YELLOW_FACE = 1;

    /**
     * Stays 0, which equals EMOJI_TV, when the key is absent.
     */
    @JSONField(name = "emoji_type")
    public int emojiType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.emojiType);
    }

    public ExtendFrom() {
    }

    /**
     * Reads back the single int that writeToParcel writes.
     */
    public ExtendFrom(Parcel in) {
        this.emojiType = in.readInt();
    }

    public static final Parcelable.Creator<ExtendFrom> CREATOR = new Parcelable.Creator<ExtendFrom>() {
        @Override
        public ExtendFrom createFromParcel(Parcel source) {
            return new ExtendFrom(source);
        }

        @Override
        public ExtendFrom[] newArray(int size) {
            return new ExtendFrom[size];
        }
    };
}
