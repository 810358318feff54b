/*
 * Holds one followed user's record, parsed from JSON by fastjson and passed between Android
 * components as a Parcelable. The parcel constructor reads fields in the same order writeToParcel
 * writes them: uid, uname, face, rank, mobileVerify.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class AttentionInfo implements Parcelable {

    public static final int RECENT_TYPE = 1;
    public static final int NEW_TYPE = 0;

    @JSONField(name = "uid")
    public long uid;
    @JSONField(name = "uname")
    public String uname = "";
    @JSONField(name = "face")
    @Nullable
    public String face;
    @JSONField(name = "rank")
    @Nullable
    public String rank;
    /**
     * group has no JSON name and is not written to the parcel. It therefore comes back as 0 after
     * an instance is parcelled and rebuilt.
     */
    public int group;
    @JSONField(name = "mobileVerify")
    public int mobileVerify;

    public AttentionInfo() {
    }

    /**
     * Reads must match writeToParcel in order and type. A new field has to be added at the same
     * position in both methods.
     */
    protected AttentionInfo(Parcel in) {
        uid = in.readLong();
        uname = in.readString();
        face = in.readString();
        rank = in.readString();
        mobileVerify = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(uname);
        dest.writeString(face);
        dest.writeString(rank);
        dest.writeInt(mobileVerify);
    }

    public static final Creator<AttentionInfo> CREATOR = new Creator<AttentionInfo>() {
        @Override
        public AttentionInfo createFromParcel(Parcel in) {
            return new AttentionInfo(in);
        }

        @Override
        public AttentionInfo[] newArray(int size) {
            return new AttentionInfo[size];
        }
    };
}
