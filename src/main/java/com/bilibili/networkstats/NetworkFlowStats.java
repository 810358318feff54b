/*
 * Holds one day's traffic record for the app: wifi bytes, mobile bytes, their total and a running
 * accumulate, keyed by a day string. NetworkFlowStatsManager builds these records from
 * TrafficStats readings and saves them through NetworkFlowStatsStorage. Through Parcelable the
 * record can cross Android component boundaries, so writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.bilibili.networkstats;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class NetworkFlowStats implements Parcelable {
    /**
     * Day string from DayDateFormatter; isToday and the manager compare it with a freshly
     * formatted current time.
     */
    public String date;
    public long wifiBytes;
    public long mobileBytes;
    public long totalBytes;
    /**
     * Running total: the base from earlier records plus this record's totalBytes.
     */
    public long accumulate;
    public String type;

    /**
     * Takes epoch milliseconds but stores only the DayDateFormatter string of them.
     */
    NetworkFlowStats(long date, long wifiBytes, long mobileBytes, long totalBytes, long accumulate, String type) {
        this.date = DayDateFormatter.format(date);
        this.wifiBytes = wifiBytes;
        this.mobileBytes = mobileBytes;
        this.totalBytes = totalBytes;
        this.accumulate = accumulate;
        this.type = type;
    }

    NetworkFlowStats(String date, long wifiBytes, long mobileBytes, long totalBytes, long accumulate, String type) {
        this.date = date;
        this.wifiBytes = wifiBytes;
        this.mobileBytes = mobileBytes;
        this.totalBytes = totalBytes;
        this.accumulate = accumulate;
        this.type = type;
    }

    /**
     * Reads the fields in the order writeToParcel writes them (string, four longs, string);
     * reordering either side mixes up the values.
     */
    protected NetworkFlowStats(Parcel in) {
        date = in.readString();
        wifiBytes = in.readLong();
        mobileBytes = in.readLong();
        totalBytes = in.readLong();
        accumulate = in.readLong();
        type = in.readString();
    }

    public static final Creator<NetworkFlowStats> CREATOR = new Creator<NetworkFlowStats>() {
        @Override
        public NetworkFlowStats createFromParcel(Parcel in) {
            return new NetworkFlowStats(in);
        }

        @Override
        public NetworkFlowStats[] newArray(int size) {
            return new NetworkFlowStats[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeLong(wifiBytes);
        dest.writeLong(mobileBytes);
        dest.writeLong(totalBytes);
        dest.writeLong(accumulate);
        dest.writeString(type);
    }

    @Override
    public String toString() {
        return "{date:" + date + ", wifiBytes:" + wifiBytes + ", mobileBytes:" + mobileBytes + ", total:" + totalBytes + " , accumulate:" + accumulate + ", type:" + type + "}";
    }

    public boolean isToday() {
        // Compares the stored day with today's formatted day; a null date throws
        // NullPointerException.
        return date.equals(DayDateFormatter.format(System.currentTimeMillis()));
    }

}
