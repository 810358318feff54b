/*
 * Holds a user found by search, with name, mid and face, and carries it between Android components
 * as a Parcelable. writeToParcel and the parcel constructor handle the fields in one fixed order:
 * name, then mid, then face.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep()
public class UserSearchInfo implements Parcelable {

    @Nullable
    public String name;
    public long mid;
    @Nullable
    public String face;

    public UserSearchInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeLong(this.mid);
        dest.writeString(this.face);
    }

    /**
     * Each read must mirror the write order in writeToParcel. Otherwise values land in the wrong
     * fields or the long read takes string data.
     */
    protected UserSearchInfo(Parcel in) {
        this.name = in.readString();
        this.mid = in.readLong();
        this.face = in.readString();
    }

    public static final Creator<UserSearchInfo> CREATOR = new Creator<UserSearchInfo>() {
        @Override
        public UserSearchInfo createFromParcel(Parcel source) {
            return new UserSearchInfo(source);
        }

        @Override
        public UserSearchInfo[] newArray(int size) {
            return new UserSearchInfo[size];
        }
    };
}
