package com.bilibili.boxing.model.entity.impl;

import android.os.Parcel;
import android.text.TextUtils;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.Locale;

/** A video of the media store: its title, duration, date taken and mime type. */
public class VideoMedia extends BaseMedia {
    private String mTitle;
    /** The duration in milliseconds, as the media store gives it (a decimal string). */
    private String mDuration;
    private String mDateTaken;
    private String mMimeType;

    public VideoMedia() {
    }

    public VideoMedia(Builder builder) {
        super(builder.mId, builder.mPath);
        mTitle = builder.mTitle;
        mDuration = builder.mDuration;
        mSize = builder.mSize;
        mDateTaken = builder.mDateTaken;
        mMimeType = builder.mMimeType;
    }

    protected VideoMedia(Parcel in) {
        super(in);
        mTitle = in.readString();
        mDuration = in.readString();
        mDateTaken = in.readString();
        mMimeType = in.readString();
    }

    @Override
    public Type getType() {
        return Type.VIDEO;
    }

    /** The duration as the picker shows it: m:ss, or h:mm:ss from an hour on. */
    public String formatDuration() {
        long millis = 0;
        if (!TextUtils.isEmpty(mDuration)) {
            try {
                millis = Long.parseLong(mDuration.trim());
            } catch (NumberFormatException ignored) {
                millis = 0;
            }
        }
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long rest = seconds % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.US, "%d:%02d", minutes, rest);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mTitle);
        dest.writeString(mDuration);
        dest.writeString(mDateTaken);
        dest.writeString(mMimeType);
    }

    public static final Creator<VideoMedia> CREATOR = new Creator<VideoMedia>() {
        @Override
        public VideoMedia createFromParcel(Parcel source) {
            return new VideoMedia(source);
        }

        @Override
        public VideoMedia[] newArray(int size) {
            return new VideoMedia[size];
        }
    };

    /** Builds a VideoMedia from the media store's columns. */
    public static class Builder {
        private final String mId;
        private final String mPath;
        private String mTitle;
        private String mDuration;
        private String mSize;
        private String mDateTaken;
        private String mMimeType;

        public Builder(String id, String path) {
            mId = id;
            mPath = path;
        }

        /** The title. */
        public Builder withTitle(String title) {
            mTitle = title;
            return this;
        }

        /** The duration in milliseconds. */
        public Builder withDuration(String duration) {
            mDuration = duration;
            return this;
        }

        /** The size in bytes. */
        public Builder withSize(String size) {
            mSize = size;
            return this;
        }

        /** The date taken. */
        public Builder withDateTaken(String dateTaken) {
            mDateTaken = dateTaken;
            return this;
        }

        /** The mime type. */
        public Builder withMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        public VideoMedia build() {
            return new VideoMedia(this);
        }
    }
}
