/*
 * Extends the generic download progress snapshot with a season title, cover, size and update
 * value, fed from a VideoDownloadSeasonEpEntry. bindEntry first lets the parent copy the common
 * entry state and then fills the two entry-derived fields here. Parcelling appends these four
 * fields after the parent's, so both the writer and the reader handle the parent first.
 */
package com.bilibili.videodownloader.model.progress;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;

public class SeasonDownloadProgress extends VideoDownloadProgress<VideoDownloadSeasonEpEntry> {
    public String seasonTitle;
    @Nullable
    public String cover;
    public long sizeBytes;
    public long lastUpdate;

    /**
     * cover and lastUpdate stay null and 0 until bindEntry runs.
     */
    public SeasonDownloadProgress(String title, String seasonTitle, long sizeBytes) {
        super(title);
        this.seasonTitle = seasonTitle;
        this.sizeBytes = sizeBytes;
    }

    @Override
    public void bindEntry(@NonNull VideoDownloadSeasonEpEntry entry) {
        super.bindEntry(entry);
        // Copies the entry's page title into cover and its page id into lastUpdate, while
        // seasonTitle and sizeBytes keep their constructor values.
        cover = entry.getPageTitle();
        lastUpdate = entry.getPageId();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes its fields first, and the Parcel constructor mirrors this by calling
        // super(in) before reading the four fields below, so that order must stay fixed.
        super.writeToParcel(dest, flags);
        dest.writeString(this.seasonTitle);
        dest.writeString(this.cover);
        dest.writeLong(this.sizeBytes);
        dest.writeLong(this.lastUpdate);
    }

    protected SeasonDownloadProgress(Parcel in) {
        super(in);
        this.seasonTitle = in.readString();
        this.cover = in.readString();
        this.sizeBytes = in.readLong();
        this.lastUpdate = in.readLong();
    }

    public static final Parcelable.Creator<SeasonDownloadProgress> CREATOR = new Parcelable.Creator<SeasonDownloadProgress>() {
        @Override
        public SeasonDownloadProgress createFromParcel(Parcel source) {
            return new SeasonDownloadProgress(source);
        }

        @Override
        public SeasonDownloadProgress[] newArray(int size) {
            return new SeasonDownloadProgress[size];
        }
    };
}
