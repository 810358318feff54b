/*
 * Describes a video picked from the device as a BaseMedia of type VIDEO, built through the nested
 * builder and passed between components as a Parcelable. The builder collects id, path and text
 * metadata, and the constructor copies them into public fields. Getters derive display values such
 * as a formatted duration and a shifted size. Equality and hashing follow the file path alone, so
 * two instances for the same path match in collections.
 */
package com.bilibili.bplus.following.publish.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.bplus.following.publish.upload.DurationFormatter;

import java.io.File;

@Keep
public class FollowVideoMedia extends BaseMedia {

    /**
     * Collects metadata before construction; id and path are required, and the other fields stay
     * null if never set.
     */
    public static class VideoMediaBuilder {

        private String title;
        private long duration;
        private String size;
        private String dateTaken;
        private String mimeType;
        private String bucketName;
        private String mediaId;
        private String path;

        public VideoMediaBuilder(String id, String path) {
            this.mediaId = id;
            this.path = path;
        }

        public VideoMediaBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public VideoMediaBuilder withSize(String size) {
            this.size = size;
            return this;
        }

        public VideoMediaBuilder withDateTaken(String dateTaken) {
            this.dateTaken = dateTaken;
            return this;
        }

        public VideoMediaBuilder withMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public VideoMediaBuilder withBucketName(String bucketName) {
            this.bucketName = bucketName;
            return this;
        }
    }

    public String mDateTaken;
    public String mTitle;
    public long mDuration;
    public String mMimeType;
    public String mBucketName;
    public boolean mIsSelected;

    /**
     * The builder has no setter for duration, so it arrives here as 0 and needs setDuration to get
     * a value. The size string goes into the inherited mSize field.
     */
    public FollowVideoMedia(VideoMediaBuilder followVideoMedia) {
        super(followVideoMedia.mediaId, followVideoMedia.path);
        mTitle = followVideoMedia.title;
        mDuration = followVideoMedia.duration;
        mSize = followVideoMedia.size;
        mDateTaken = followVideoMedia.dateTaken;
        mMimeType = followVideoMedia.mimeType;
        mBucketName = followVideoMedia.bucketName;
    }

    @Override
    public Type getType() {
        return Type.VIDEO;
    }

    /**
     * Falls back to 0:00 when the formatter throws NumberFormatException, so a bad duration never
     * reaches the caller as an exception.
     */
    public String getDurationString() {
        String result = "0:00";
        try {
            result = DurationFormatter.formatDuration(mDuration);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }


    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns a File for the media path only when that file exists on disk, otherwise null.
     */
    @Nullable
    public File getCoverFile() {
        File file = new File(mPath);
        if (!file.exists()) {
            file = null;
        }
        return file;
    }

    /**
     * Shifting right by 20 divides by 1,048,576 and drops the remainder: 5,242,880 gives 5, and
     * anything below 1,048,576 gives 0.
     */
    @Override
    public long getSize() {
        return super.getSize() >> 20;
    }

    public String getDateTaken() {
        return mDateTaken;
    }

    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields first and then these six in a fixed order; the Parcel constructor
     * must read them back in exactly that order, or every later field is misread. The selection
     * flag travels as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mTitle);
        dest.writeLong(this.mDuration);
        dest.writeString(this.mDateTaken);
        dest.writeString(this.mMimeType);
        dest.writeString(this.mBucketName);
        dest.writeByte(this.mIsSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the base fields through super, then the same six values in writeToParcel's order; any
     * nonzero byte means selected.
     */
    protected FollowVideoMedia(Parcel in) {
        super(in);
        this.mTitle = in.readString();
        this.mDuration = in.readLong();
        this.mDateTaken = in.readString();
        this.mMimeType = in.readString();
        this.mBucketName = in.readString();
        this.mIsSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FollowVideoMedia> CREATOR = new Parcelable.Creator<FollowVideoMedia>() {
        @Override
        public FollowVideoMedia createFromParcel(Parcel source) {
            return new FollowVideoMedia(source);
        }

        @Override
        public FollowVideoMedia[] newArray(int size) {
            return new FollowVideoMedia[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FollowVideoMedia that = (FollowVideoMedia) o;

        // Both paths must be non-empty to match, so an instance with a null or empty path equals
        // only itself.
        return !(TextUtils.isEmpty(mPath) || TextUtils.isEmpty(that.mPath)) && mPath.equals(that.mPath);

    }

    @Override
    public int hashCode() {
        // Depends only on the path, like equals. A null path gives 0.
        return mPath != null ? mPath.hashCode() : 0;
    }

    public String getmBucketName() {
        return mBucketName;
    }

    public void setmBucketName(String mBucketName) {
        this.mBucketName = mBucketName;
    }

    public boolean ismIsSelected() {
        return mIsSelected;
    }

    public void setmIsSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }



}
