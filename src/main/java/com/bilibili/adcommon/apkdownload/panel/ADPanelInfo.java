/*
 * A panel-specific copy of a finished download, built from an ADDownloadInfo. The constructor
 * copies name, final file path, entry source, adcb and url, and stamps the creation time. The
 * class adds a millisecond countdown and a showing flag, which ADPanelService updates on each
 * beat. Parceling writes the superclass fields first and then the three extra fields in a fixed
 * order.
 */
package com.bilibili.adcommon.apkdownload.panel;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;

/**
 * a bean of download info for the panel
 */
@Keep
public final class ADPanelInfo extends ADDownloadInfo {
    private long createTime;
    private long leftTime;
    private boolean isShowing;

    public ADPanelInfo (@NonNull ADDownloadInfo downloadInfo) {
        this.name = downloadInfo.name;
        this.finalFilePath = downloadInfo.finalFilePath;
        this.downloadDetailFrom = downloadInfo.downloadDetailFrom;
        this.adcb = downloadInfo.adcb;
        this.url = downloadInfo.url;
        // Uses the monotonic clock since boot, so ADPanelService can compare this against
        // elapsedRealtime to get the panel's age regardless of wall-clock changes.
        this.createTime = SystemClock.elapsedRealtime();
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    /**
     * check if the panel has been shown before
     */
    public boolean isHasShown() {
        // Shown-before is judged only by a non-empty entry source; ADPanelService writes that
        // field when it shows the panel, and an info arriving with the source already set counts
        // as shown from the start.
        return !TextUtils.isEmpty(this.downloadDetailFrom);
    }

    @Override
    @NonNull
    public String toString() {
        // Used only in log messages; the left time is in milliseconds.
        return "【" + name + ", left = " + leftTime + "ms】";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order here must match the read order in the Parcel constructor, or the
        // restored fields get shifted values.
        dest.writeLong(this.createTime);
        dest.writeLong(this.leftTime);
        dest.writeByte(this.isShowing ? (byte) 1 : (byte) 0);
    }

    protected ADPanelInfo(Parcel in) {
        super(in);
        // Reads the three extra fields in the same order writeToParcel wrote them, after the
        // superclass has consumed its own fields.
        this.createTime = in.readLong();
        this.leftTime = in.readLong();
        this.isShowing = in.readByte() != 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ADPanelInfo> CREATOR = new Parcelable.Creator<ADPanelInfo>() {
        public ADPanelInfo createFromParcel(Parcel source) {
            return new ADPanelInfo(source);
        }

        public ADPanelInfo[] newArray(int size) {
            return new ADPanelInfo[size];
        }
    };
}
