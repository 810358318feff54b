package com.bilibili.boxing.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A picture or a video of the device's media store, as the picker lists it: its id, file path and
 * size in bytes.
 */
public abstract class BaseMedia implements Parcelable {

    public enum Type {
        IMAGE, VIDEO
    }

    protected String mPath;
    protected String mId;
    /** The size in bytes, as the media store gives it (a decimal string). */
    protected String mSize;

    public BaseMedia() {
    }

    public BaseMedia(String id, String path) {
        mId = id;
        mPath = path;
    }

    protected BaseMedia(Parcel in) {
        mPath = in.readString();
        mId = in.readString();
        mSize = in.readString();
    }

    public abstract Type getType();

    public String getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    /** The size in bytes; 0 when unknown. */
    public long getSize() {
        if (TextUtils.isEmpty(mSize)) {
            return 0;
        }
        try {
            return Long.parseLong(mSize.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(mId);
        dest.writeString(mSize);
    }
}
