/*
 * Carries two display strings between Android components through a Parcel. Both fields are marked
 * to be skipped by fastjson in both directions, so a JSON parse leaves them null; only code and
 * parcelling fill them and move them around.
 */
package com.bilibili.bangumi.data.support.follow;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BangumiFollowConfigEntry implements Parcelable {


    @JSONField(deserialize = false, serialize = false)
    public String statusView;

    @JSONField(deserialize = false, serialize = false)
    public String icon;

    /**
     * Reads statusView and then icon, the same order writeToParcel writes them, so the two methods
     * must change together or the values swap.
     */
    private BangumiFollowConfigEntry(Parcel in) {
        statusView = in.readString();
        icon = in.readString();
    }

    public BangumiFollowConfigEntry() {
    }

    public static final Creator<BangumiFollowConfigEntry> CREATOR = new Creator<BangumiFollowConfigEntry>() {
        @Override
        public BangumiFollowConfigEntry createFromParcel(Parcel in) {
            return new BangumiFollowConfigEntry(in);
        }

        @Override
        public BangumiFollowConfigEntry[] newArray(int size) {
            return new BangumiFollowConfigEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(statusView);
        dest.writeString(icon);
    }
}
