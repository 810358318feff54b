/*
 * Carries a single is_open flag parsed from JSON and parcels it as one byte.
 */
package com.bilibili.bilibililive.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LivePkBattleEntrance implements Parcelable {
    @JSONField(name = "is_open")
    public boolean isOpen;

    /**
     * Android finds this field by name, and both Creator methods forward to the helpers that call
     * the Parcel constructor.
     */
    public static final Creator<LivePkBattleEntrance> CREATOR = new Creator<LivePkBattleEntrance>() {
        public LivePkBattleEntrance newEntrance(Parcel parcel) {
            return new LivePkBattleEntrance(parcel);
        }

        public LivePkBattleEntrance[] newEntranceArray(int size) {
            return new LivePkBattleEntrance[size];
        }

        public LivePkBattleEntrance createFromParcel(Parcel parcel) {
            return newEntrance(parcel);
        }

        public LivePkBattleEntrance[] newArray(int size) {
            return newEntranceArray(size);
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as a byte, 1 for true and 0 for false.
        dest.writeByte(isOpen ? (byte) 1 : (byte) 0);
    }

    public LivePkBattleEntrance() {
    }

    protected LivePkBattleEntrance(Parcel in) {
        // Any nonzero byte reads back as true, so a written 1 returns true and a written 0 returns
        // false.
        isOpen = in.readByte() != 0;
    }
}
