/*
 * Pairs a ClipUser with a ClipVideo, read from the user and item JSON keys, and parcels both as
 * nested Parcelables.
 */
package com.bilibili.bplus.clipvideo.core.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ClipVideoItem implements Parcelable {
    @JSONField(name = "user")
    public ClipUser mClipUser;
    @JSONField(name = "item")
    public ClipVideo mClipVideo;

    /**
     * mWatchTime and mSeekedPostion are not written to the parcel, so they come back as 0 after
     * createFromParcel.
     */
    public long mWatchTime;

    public int mSeekedPostion;

    public ClipVideoItem() {

    }

    /**
     * Reads the user before the video to match writeToParcel; each readParcelable uses its own
     * class's loader and returns null where a null was written.
     */
    protected ClipVideoItem(Parcel in) {
        mClipUser = in.readParcelable(ClipUser.class.getClassLoader());
        mClipVideo = in.readParcelable(ClipVideo.class.getClassLoader());
    }

    public static final Creator<ClipVideoItem> CREATOR = new Creator<ClipVideoItem>() {
        @Override
        public ClipVideoItem createFromParcel(Parcel in) {
            return new ClipVideoItem(in);
        }

        @Override
        public ClipVideoItem[] newArray(int size) {
            return new ClipVideoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mClipUser, flags);
        dest.writeParcelable(mClipVideo, flags);
    }
}
