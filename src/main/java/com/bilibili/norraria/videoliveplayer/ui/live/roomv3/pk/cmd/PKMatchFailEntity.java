/*
 * Carries a single room_id value bound by fastjson and can be sent through a Parcel: writeToParcel
 * writes one int, and the Parcel constructor reads one int back.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class PKMatchFailEntity implements Parcelable {

    @JSONField(name = "room_id")
    public int roomId;

    /**
     * CREATOR rebuilds an instance through the protected Parcel constructor, and newArray sizes
     * the typed array that Parcel fills.
     */
    public static final Creator<PKMatchFailEntity> CREATOR = new Creator<PKMatchFailEntity>() {
        @Override
        public PKMatchFailEntity createFromParcel(Parcel source) {
            return new PKMatchFailEntity(source);
        }

        @Override
        public PKMatchFailEntity[] newArray(int size) {
            return new PKMatchFailEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only roomId is written, so any added field needs a matching write here and a read at the
        // same position in the Parcel constructor.
        dest.writeInt(this.roomId);
    }

    public PKMatchFailEntity() {
    }

    @Override
    public String toString() {
        return "PKMatchFailEntity{" +
                "roomId=" + roomId +
                '}';
    }

    protected PKMatchFailEntity(Parcel in) {
        this.roomId = in.readInt();
    }
}
