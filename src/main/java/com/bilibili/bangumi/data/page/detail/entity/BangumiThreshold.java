/*
 * Holds bp, days and the display text mapped from days_text, and parcels all three in a fixed
 * order so the object can travel between Android components.
 */
package com.bilibili.bangumi.data.page.detail.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BangumiThreshold implements Parcelable {

    public int bp;

    public int days;

    @JSONField(name = "days_text")
    public String daysText;

    public BangumiThreshold() {
    }

    /**
     * The order must mirror writeToParcel: bp, days, then daysText; a null daysText written by
     * writeString reads back as null.
     */
    protected BangumiThreshold(Parcel in) {
        bp = in.readInt();
        days = in.readInt();
        daysText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bp);
        dest.writeInt(days);
        dest.writeString(daysText);
    }

    public static final Creator<BangumiThreshold> CREATOR = new Creator<BangumiThreshold>() {
        @Override
        public BangumiThreshold createFromParcel(Parcel in) {
            return new BangumiThreshold(in);
        }

        @Override
        public BangumiThreshold[] newArray(int size) {
            return new BangumiThreshold[size];
        }
    };
}
