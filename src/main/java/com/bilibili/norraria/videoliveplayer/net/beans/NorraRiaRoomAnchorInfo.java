/*
 * Holds a live-room anchor's user info and user level, filled by fastjson from the JSON keys
 * "info" and "level" and passed between Android components as a Parcelable. writeToParcel writes
 * mInfo and then mLevel, and the Parcel constructor reads them back in that same order, so any
 * field added to one must go into the other at the same position.
 */
package com.bilibili.norraria.videoliveplayer.net.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class NorraRiaRoomAnchorInfo implements Parcelable {

    // user info
    @JSONField(name = "info")
    public NorraRiaRoomUserInfo mInfo;

    // user level
    @JSONField(name = "level")
    public NorraRiaRoomUserLevel mLevel;

    /**
     * No-argument constructor that fastjson can use to create the object before it sets the
     * fields.
     */
    public NorraRiaRoomAnchorInfo() {
    }

    protected NorraRiaRoomAnchorInfo(Parcel in) {
        // Each nested object is read with its own class's loader so its type can be rebuilt, and a
        // field written as null comes back as null.
        mInfo = in.readParcelable(NorraRiaRoomUserInfo.class.getClassLoader());
        mLevel = in.readParcelable(NorraRiaRoomUserLevel.class.getClassLoader());
    }

    public static final Creator<NorraRiaRoomAnchorInfo> CREATOR = new Creator<NorraRiaRoomAnchorInfo>() {
        @Override
        public NorraRiaRoomAnchorInfo createFromParcel(Parcel in) {
            return new NorraRiaRoomAnchorInfo(in);
        }

        @Override
        public NorraRiaRoomAnchorInfo[] newArray(int size) {
            return new NorraRiaRoomAnchorInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mInfo, flags);
        dest.writeParcelable(mLevel, flags);
    }
}
