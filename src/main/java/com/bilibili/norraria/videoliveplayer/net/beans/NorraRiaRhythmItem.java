package com.bilibili.norraria.videoliveplayer.net.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One rhythm danmaku: its text, its review status (RhythmListAdapter shows each) and the
 * reason the review gives.
 */
@Keep
public class NorraRiaRhythmItem implements Parcelable {
    @JSONField(name = "id")
    public long mId;
    @JSONField(name = "content")
    public String mContent;
    @JSONField(name = "status")
    public int mStatus;
    @JSONField(name = "reason")
    public String mReason;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mContent);
        dest.writeInt(mStatus);
        dest.writeString(mReason);
    }

    public static final Creator<NorraRiaRhythmItem> CREATOR = new Creator<NorraRiaRhythmItem>() {
        @Override
        public NorraRiaRhythmItem createFromParcel(Parcel in) {
            NorraRiaRhythmItem item = new NorraRiaRhythmItem();
            item.mId = in.readLong();
            item.mContent = in.readString();
            item.mStatus = in.readInt();
            item.mReason = in.readString();
            return item;
        }

        @Override
        public NorraRiaRhythmItem[] newArray(int size) {
            return new NorraRiaRhythmItem[size];
        }
    };
}
