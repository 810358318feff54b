package com.bilibili.multitypeplayer.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * One quality of a page's stream and its size in bytes, as the API gives them.
 */
@Keep
public class Meta implements Parcelable {
    public int quality;
    public long size;

    public Meta() {
    }

    protected Meta(Parcel in) {
        this.quality = in.readInt();
        this.size = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.quality);
        dest.writeLong(this.size);
    }

    public static final Creator<Meta> CREATOR = new Creator<Meta>() {
        @Override
        public Meta createFromParcel(Parcel source) {
            return new Meta(source);
        }

        @Override
        public Meta[] newArray(int size) {
            return new Meta[size];
        }
    };
}
