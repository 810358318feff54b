/*
 * Holds a width, height and rotate triple as plain ints and passes it through Android Parcels,
 * writing and reading the three values in one fixed order.
 */
package com.bilibili.bangumi.data.page.detail.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class BangumiDimension implements Parcelable {
    public int width;
    public int height;
    public int rotate;

    public BangumiDimension() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: width, height, rotate; swapping any two
     * would silently mix up the values.
     */
    protected BangumiDimension(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        rotate = in.readInt();
    }

    public static final Creator<BangumiDimension> CREATOR = new Creator<BangumiDimension>() {
        @Override
        public BangumiDimension createFromParcel(Parcel in) {
            return new BangumiDimension(in);
        }

        @Override
        public BangumiDimension[] newArray(int size) {
            return new BangumiDimension[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(rotate);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
