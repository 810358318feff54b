/*
 * A boxing VideoMedia whose type is fixed to video and which adds a source id and a creation time
 * to its Parcelable form. Within this class only the Parcel constructor assigns the two extra
 * fields, and CREATOR builds instances through it.
 */
package com.bilibili.bplus.painting.edit.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.VideoMedia;

public class FollowVideoMedia extends VideoMedia implements Parcelable{

    private String sourceId;
    private long createTime;

    @Override
    public BaseMedia.Type getType() {
        return BaseMedia.Type.VIDEO;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * The parent reads its own fields first, then the two extras follow, in the same order
     * writeToParcel writes them.
     */
    public FollowVideoMedia(Parcel source) {
        super(source);
        sourceId = source.readString();
        createTime = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Extras go after the parent's data; changing this order breaks the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(sourceId);
        dest.writeLong(createTime);
    }

    public static final Creator<FollowVideoMedia> CREATOR = new Creator<FollowVideoMedia>() {

        @Override
        public FollowVideoMedia createFromParcel(Parcel source) {
            return new FollowVideoMedia(source);
        }

        @Override
        public FollowVideoMedia[] newArray(int size) {
            return new FollowVideoMedia[size];
        }
    };
}
