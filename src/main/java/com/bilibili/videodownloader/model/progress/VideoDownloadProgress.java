/*
 * Abstract, Parcelable snapshot of a VideoDownloadEntry's download state, specialised by
 * subclasses for one entry type. Callers create it with a title and then call bindEntry to copy
 * the entry's state and counters in. isCompleted then reads the state through DownloadStatusUtil
 * masks. writeToParcel and the Parcel constructor share one field order, and subclasses extend it
 * by appending their own fields.
 */
package com.bilibili.videodownloader.model.progress;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import app.player.DownloadStatusUtil;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

public abstract class VideoDownloadProgress<T extends VideoDownloadEntry> implements Parcelable {
    public int state;
    public String title;
    public int type;

    public long timeStamp;
    public long totalBytes;
    public long downloadedBytes;

    public long speed;
    public long pageCount;
    public long totalTimeMilli;
    public long guessedTotalBytes;

    public int sourceType;
    public int danmakuCount;

    public boolean isMultiPart = false;

    /**
     * Only title is set here, so state and every counter stay 0.
     */
    public VideoDownloadProgress() {
        this.title = "";
    }

    /**
     * timeStamp starts at -1 and state at 512 until bindEntry overwrites them.
     */
    public VideoDownloadProgress(String title) {
        this.state = 512;
        this.title = title;
        this.timeStamp = -1;
        this.totalBytes = 0;
        this.downloadedBytes = 0;
        this.type = 0;
    }

    /**
     * Overwrites every field except title with values taken from the entry, one field at a time as
     * listed. The entry itself is not kept.
     */
    public void bindEntry(@NonNull T entry) {
        state = entry.getState();
        type = entry.errorCode;
        timeStamp = entry.lastProgressTime;
        downloadedBytes = entry.mDownloadedBytes;
        totalBytes = entry.mTotalBytes;

        speed = entry.updateTime;
        pageCount = entry.createTime;

        totalTimeMilli = entry.mTotalTimeMilli;
        guessedTotalBytes = entry.mGuessedTotalBytes;

        sourceType = entry.speed;
        this.danmakuCount = entry.mDanmakuCount;
        isMultiPart = entry.dirty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor reads back. Subclasses write
        // after it, so any change here shifts every subclass field.
        dest.writeInt(this.state);
        dest.writeInt(this.type);
        dest.writeInt(this.sourceType);
        dest.writeLong(this.timeStamp);
        dest.writeLong(this.totalBytes);
        dest.writeLong(this.downloadedBytes);
        dest.writeString(this.title);
        dest.writeLong(this.speed);
        dest.writeLong(this.pageCount);
        dest.writeLong(this.totalTimeMilli);
        dest.writeLong(this.guessedTotalBytes);
        dest.writeInt(this.danmakuCount);
        // The boolean is stored as an int, 1 or 0, and the reader accepts only 1 as true.
        dest.writeInt(this.isMultiPart ? 1 : 0);
    }

    protected VideoDownloadProgress(Parcel in) {
        this.isMultiPart = false;

        this.state = in.readInt();
        this.type = in.readInt();
        this.sourceType = in.readInt();
        this.timeStamp = in.readLong();
        this.totalBytes = in.readLong();
        this.downloadedBytes = in.readLong();
        this.title = in.readString();
        this.speed = in.readLong();
        this.pageCount = in.readLong();
        this.totalTimeMilli = in.readLong();
        this.guessedTotalBytes = in.readLong();
        this.danmakuCount = in.readInt();
        this.isMultiPart = in.readInt() == 1;
    }

    // primary state 768 (unless secondary state is 16) or primary state 1024
    public boolean isCompleted() {
        // Because && binds tighter than ||, the test reads as (768 and not 16) or 1024. A primary
        // state of 1024 therefore counts as completed whatever the secondary state is.
        int primaryState = DownloadStatusUtil.maskPrimary(state);
        int secondaryState = DownloadStatusUtil.maskSecondary(state);
        return primaryState == 768 && secondaryState != 16
                || primaryState == 1024;
    }

}
