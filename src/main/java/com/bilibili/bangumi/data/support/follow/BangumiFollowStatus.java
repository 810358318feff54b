/*
 * Holds the follow state of a season and carries it through a Parcel. Only status, toast, the
 * "refresh" key mapped to isSuccess, and isUpdateAction take part in fastjson parsing. isFollowed,
 * seasonId and seasonType are skipped by JSON and must be set in code. writeToParcel and the
 * Parcel constructor move all seven fields in one fixed order.
 */
package com.bilibili.bangumi.data.support.follow;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BangumiFollowStatus implements Parcelable {

    //状态
    public static final int FOLLOW_STATUS_UNKNOWN = -1;
    /**
     * These are the values compared against status. A newly constructed object has status 0, which
     * matches none of them, not even FOLLOW_STATUS_UNKNOWN at -1.
     */
    public static final int FOLLOW_STATUS_WANT = 1;
    public static final int FOLLOW_STATUS_WATCHING = 2;
    public static final int FOLLOW_STATUS_WATCHED = 3;


    public int status;
    public String toast;

    //代表数据是否有效
    @JSONField(name = "refresh")
    public boolean isSuccess;

    @JSONField(deserialize = false, serialize = false)
    public boolean isFollowed;

    /**
     * 标识是否追番操作
     */
    public boolean isUpdateAction = false;


    /**
     * 番剧Id
     */
    @JSONField(deserialize = false, serialize = false)
    public long seasonId;

    /**
     * 番剧类型
     */
    @JSONField(deserialize = false, serialize = false)
    public int seasonType;


    public BangumiFollowStatus() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: an int, a string, three
     * booleans, a long and an int.
     */
    protected BangumiFollowStatus(Parcel in) {
        status = in.readInt();
        toast = in.readString();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        isSuccess = in.readByte() != 0;
        isFollowed = in.readByte() != 0;
        isUpdateAction = in.readByte() != 0;
        seasonId = in.readLong();
        seasonType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(toast);
        dest.writeByte((byte) (isSuccess ? 1 : 0));
        dest.writeByte((byte) (isFollowed ? 1 : 0));
        dest.writeByte((byte) (isUpdateAction ? 1 : 0));
        dest.writeLong(seasonId);
        dest.writeInt(seasonType);
    }

    public static final Creator<BangumiFollowStatus> CREATOR = new Creator<BangumiFollowStatus>() {
        @Override
        public BangumiFollowStatus createFromParcel(Parcel in) {
            return new BangumiFollowStatus(in);
        }

        @Override
        public BangumiFollowStatus[] newArray(int size) {
            return new BangumiFollowStatus[size];
        }
    };
}
