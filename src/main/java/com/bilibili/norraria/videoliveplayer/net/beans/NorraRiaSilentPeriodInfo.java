package com.bilibili.norraria.videoliveplayer.net.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient): one length a room admin can silence a viewer for, its
 * label and its value (hours; a fraction for minutes). It travels to the silence dialog in its
 * arguments.
 */
@Keep
public class NorraRiaSilentPeriodInfo implements Parcelable {
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "value")
    public float value;

    public NorraRiaSilentPeriodInfo() {
    }

    protected NorraRiaSilentPeriodInfo(Parcel in) {
        title = in.readString();
        value = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeFloat(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NorraRiaSilentPeriodInfo> CREATOR = new Creator<NorraRiaSilentPeriodInfo>() {
        @Override
        public NorraRiaSilentPeriodInfo createFromParcel(Parcel in) {
            return new NorraRiaSilentPeriodInfo(in);
        }

        @Override
        public NorraRiaSilentPeriodInfo[] newArray(int size) {
            return new NorraRiaSilentPeriodInfo[size];
        }
    };
}
