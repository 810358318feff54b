/*
 * Describes a video uploader, including follow and upload counts, decoded from JSON by fastjson
 * and carried between Android components as a Parcelable. Its Parcel constructor and writeToParcel
 * must keep the same field order.
 */
package com.bilibili.bplus.clipvideo.core.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ClipUser implements Parcelable {
    @JSONField(name = "uid")
    public long mUid;
    @JSONField(name = "head_url")
    public String mHeadUrl;
    @JSONField(name = "name")
    public String mName;
    @JSONField(name = "upload_count")
    public int mUploadCount;
    @JSONField(name = "fans_count")
    public int mFanNums;
    @JSONField(name = "followed_count")
    public int mFollowNums;
    /**
     * The is_vip key fills mIsOfficialMark, so the JSON name and the Java name differ here.
     */
    @JSONField(name = "is_vip")
    public boolean mIsOfficialMark;
    @JSONField(name = "is_followed")
    public boolean isFollowed;

    public ClipUser() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; inserting or reordering a field
     * on one side only shifts every later read and corrupts the object.
     */
    protected ClipUser(Parcel in) {
        mUid = in.readLong();
        mHeadUrl = in.readString();
        mName = in.readString();
        mUploadCount = in.readInt();
        mFanNums = in.readInt();
        mFollowNums = in.readInt();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        mIsOfficialMark = in.readByte() != 0;
        isFollowed = in.readByte() != 0;
    }

    public static final Creator<ClipUser> CREATOR = new Creator<ClipUser>() {
        @Override
        public ClipUser createFromParcel(Parcel in) {
            return new ClipUser(in);
        }

        @Override
        public ClipUser[] newArray(int size) {
            return new ClipUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mUid);
        dest.writeString(mHeadUrl);
        dest.writeString(mName);
        dest.writeInt(mUploadCount);
        dest.writeInt(mFanNums);
        dest.writeInt(mFollowNums);
        dest.writeByte((byte) (mIsOfficialMark ? 1 : 0));
        dest.writeByte((byte) (isFollowed ? 1 : 0));
    }
}
