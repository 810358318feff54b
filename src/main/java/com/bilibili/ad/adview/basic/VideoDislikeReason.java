/*
 * Holds one video dislike reason, an id and a name, which fastjson maps to and from the keys
 * reason_id and reason_name, and which Android can pass through a Parcel.
 */
package com.bilibili.ad.adview.basic;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * AdVideo reason
 */
@Keep
public class VideoDislikeReason implements Parcelable {
    @JSONField(name = "reason_id")
    public int id;
    @JSONField(name = "reason_name")
    public String name;

    /**
     * fastjson can create instances through this empty constructor before filling the fields.
     */
    public VideoDislikeReason() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is written before name, and the Parcel constructor reads them in that same order.
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    protected VideoDislikeReason(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Creator<VideoDislikeReason> CREATOR = new Creator<VideoDislikeReason>() {
        @Override
        public VideoDislikeReason createFromParcel(Parcel source) {
            return new VideoDislikeReason(source);
        }

        @Override
        public VideoDislikeReason[] newArray(int size) {
            return new VideoDislikeReason[size];
        }
    };

}
