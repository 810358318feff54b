package com.bilibili.norraria.videoliveplayer.net.beans.userfeedback;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A picture attached to a feedback message: its id (the message's time) and its address. */
@Keep
public class LiveUserFeedBackImage implements Parcelable {
    @JSONField(name = "id")
    public String mId;
    @JSONField(name = "url")
    public String mUrl;

    public LiveUserFeedBackImage() {
    }

    public LiveUserFeedBackImage(String id, String url) {
        mId = id;
        mUrl = url;
    }

    protected LiveUserFeedBackImage(Parcel in) {
        mId = in.readString();
        mUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveUserFeedBackImage> CREATOR = new Creator<LiveUserFeedBackImage>() {
        @Override
        public LiveUserFeedBackImage createFromParcel(Parcel in) {
            return new LiveUserFeedBackImage(in);
        }

        @Override
        public LiveUserFeedBackImage[] newArray(int size) {
            return new LiveUserFeedBackImage[size];
        }
    };
}
