package com.bilibili.boxing.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An album (a bucket of the media store) as the picker lists it: its id and name, how many media it
 * holds, the media loaded so far and whether it is the chosen one.
 */
public class AlbumEntity implements Parcelable {
    private static final String DEFAULT_NAME = "";

    public int mCount;
    public boolean mIsSelected;
    public String mBucketId;
    public String mBucketName;
    public List<BaseMedia> mImageList;

    public AlbumEntity() {
        mCount = 0;
        mImageList = new ArrayList<>();
        mIsSelected = false;
    }

    protected AlbumEntity(Parcel in) {
        mCount = in.readInt();
        mIsSelected = in.readByte() != 0;
        mBucketId = in.readString();
        mBucketName = in.readString();
        mImageList = new ArrayList<>();
        in.readList(mImageList, BaseMedia.class.getClassLoader());
    }

    /** The album of all media, chosen at first. */
    public static AlbumEntity createDefaultAlbum() {
        AlbumEntity album = new AlbumEntity();
        album.mBucketId = DEFAULT_NAME;
        album.mIsSelected = true;
        return album;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCount);
        dest.writeByte(mIsSelected ? (byte) 1 : (byte) 0);
        dest.writeString(mBucketId);
        dest.writeString(mBucketName);
        dest.writeList(mImageList);
    }

    public static final Creator<AlbumEntity> CREATOR = new Creator<AlbumEntity>() {
        @Override
        public AlbumEntity createFromParcel(Parcel source) {
            return new AlbumEntity(source);
        }

        @Override
        public AlbumEntity[] newArray(int size) {
            return new AlbumEntity[size];
        }
    };
}
