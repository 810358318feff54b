package com.bilibili.videodownloader.model.progress;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;

/**
 * Progress of one page of a video, with the video's avid and the page number after the base
 * fields in the Parcel.
 */
public class AvDownloadProgress extends VideoDownloadProgress<VideoDownloadAVPageEntry> {
    public long avid;
    public int pageNumber;

    public AvDownloadProgress(String title, long avid, int pageNumber) {
        super(title);
        this.avid = avid;
        this.pageNumber = pageNumber;
    }

    @Override
    public void bindEntry(@NonNull VideoDownloadAVPageEntry entry) {
        super.bindEntry(entry);
        avid = entry.mAvid;
        if (entry.page != null) {
            pageNumber = entry.page.page;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.avid);
        dest.writeInt(this.pageNumber);
    }

    protected AvDownloadProgress(Parcel in) {
        super(in);
        this.avid = in.readLong();
        this.pageNumber = in.readInt();
    }

    public static final Parcelable.Creator<AvDownloadProgress> CREATOR = new Parcelable.Creator<AvDownloadProgress>() {
        @Override
        public AvDownloadProgress createFromParcel(Parcel source) {
            return new AvDownloadProgress(source);
        }

        @Override
        public AvDownloadProgress[] newArray(int size) {
            return new AvDownloadProgress[size];
        }
    };
}
