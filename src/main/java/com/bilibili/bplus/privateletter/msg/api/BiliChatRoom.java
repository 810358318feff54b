/*
 * Holds one conversation room as mapped from JSON. It defines value equality over most of its
 * fields and can be sent through a Parcel in reduced form. Only the room id, name, avatar, target
 * mid and status survive parceling. The last message, last time and message count come back as
 * null, 0 and 0.
 */
package com.bilibili.bplus.privateletter.msg.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BiliChatRoom implements Parcelable {
    @JSONField(name = "rid")
    public String mId;
    @JSONField(name = "last_msg")
    public String mLastMsg;
    @JSONField(name = "last_time")
    public long mLastTime;
    @JSONField(name = "room_name")
    public String mName;
    @JSONField(name = "avatar_url")
    public String mAvatar;
    @JSONField(name = "msg_count")
    public int mMsgCount;
    @JSONField(name = "status")
    public int mStatus;
    @JSONField(name = "mid")
    public long mTargetMid;

    @Override
    public String toString() {
        // Omits the last message and its time.
        return "BiliChatRoom{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                ", mMsgCount=" + mMsgCount +
                ", mTargetMid=" + mTargetMid +
                ", mStatus=" + mStatus +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BiliChatRoom that = (BiliChatRoom) o;

        // Compares every field except the name and avatar, so rooms that differ only in display
        // data are equal.
        if (mMsgCount != that.mMsgCount) return false;
        if (mLastTime != that.mLastTime) return false;
        if (mTargetMid != that.mTargetMid) return false;
        if (mStatus != that.mStatus) return false;
        // mId is dereferenced directly, so equals and hashCode need it set on this instance.
        if (!mId.equals(that.mId)) return false;
        // Two null last messages count as equal.
        return mLastMsg != null ? mLastMsg.equals(that.mLastMsg) : that.mLastMsg == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same six fields equals compares, keeping equal rooms on equal hash codes.
        int result = mId.hashCode();
        result = 31 * result + mMsgCount;
        result = 31 * result + (mLastMsg != null ? mLastMsg.hashCode() : 0);
        result = 31 * result + ((int) (mLastTime ^ (mLastTime >>> 32)));
        result = 31 * result + ((int) (mTargetMid ^ (mTargetMid >>> 32)));
        result = 31 * result + mStatus;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes five fields in this order; the Parcel constructor must read them in the same
        // order.
        dest.writeString(this.mId);
        dest.writeString(this.mName);
        dest.writeString(this.mAvatar);
        dest.writeLong(this.mTargetMid);
        dest.writeInt(this.mStatus);
    }

    public BiliChatRoom() {
    }

    /**
     * After a round trip, a room with a non-zero count or time no longer equals its unparceled
     * copy.
     */
    protected BiliChatRoom(Parcel in) {
        this.mId = in.readString();
        this.mName = in.readString();
        this.mAvatar = in.readString();
        this.mTargetMid = in.readLong();
        this.mStatus = in.readInt();
    }

    public static final Creator<BiliChatRoom> CREATOR = new Creator<BiliChatRoom>() {
        @Override
        public BiliChatRoom createFromParcel(Parcel source) {
            return new BiliChatRoom(source);
        }

        @Override
        public BiliChatRoom[] newArray(int size) {
            return new BiliChatRoom[size];
        }
    };
}
