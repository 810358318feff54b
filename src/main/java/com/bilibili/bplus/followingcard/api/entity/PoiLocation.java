/*
 * Stores a latitude and longitude pair and parcels it as two doubles. writeToParcel writes lat and
 * then lng, and the Parcel constructor reads them in that same order, so the two sides must stay
 * aligned.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class PoiLocation implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    public PoiLocation() {
    }

    protected PoiLocation(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public static final Creator<PoiLocation> CREATOR = new Creator<PoiLocation>() {
        @Override
        public PoiLocation createFromParcel(Parcel in) {
            return new PoiLocation(in);
        }

        @Override
        public PoiLocation[] newArray(int size) {
            return new PoiLocation[size];
        }
    };
    /**
     * Both coordinates stay 0.0 on an instance made with the no-argument constructor until a
     * caller or fastjson sets them.
     */
    public double lat;
    public double lng;
}
