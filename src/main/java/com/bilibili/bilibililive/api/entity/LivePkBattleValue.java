/*
 * Carries a PK vote increment from JSON: an int type, the votes added under pk_votes_add as a
 * nullable Float, and a display name under pk_votes_name. writeToParcel writes type, then the
 * value, then the name, and the Parcel constructor reads them in the same order.
 */
package com.bilibili.bilibililive.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LivePkBattleValue implements Parcelable {
    @JSONField(name = "type")
    public int type;

    @JSONField(name = "pk_votes_add")
    public Float pkBattleValue;

    @JSONField(name = "pk_votes_name")
    public String pkBattleValueName;

    public LivePkBattleValue() {
    }

    @Override
    public String toString() {
        return "LivePkBattleValue{" +
                "pkBattleValue=" + pkBattleValue +
                ", pkBattleValueName='" + pkBattleValueName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // writeValue writes a type tag before the number, so a null Float comes back as null
        // instead of turning into 0.
        dest.writeValue(this.pkBattleValue);
        dest.writeString(this.pkBattleValueName);
    }

    protected LivePkBattleValue(Parcel in) {
        this.type = in.readInt();
        // readValue returns Object, hence the cast. The tag written by writeValue means the result
        // is either a Float or null.
        this.pkBattleValue = (Float) in.readValue(Float.class.getClassLoader());
        this.pkBattleValueName = in.readString();
    }

    /**
     * createFromParcel and newArray forward to newValue and newValueArray below, which call the
     * Parcel constructor and allocate the array.
     */
    public static final Creator<LivePkBattleValue> CREATOR = new Creator<LivePkBattleValue>() {

        @Override
        public LivePkBattleValue createFromParcel(Parcel parcel) {
            return newValue(parcel);
        }

        @Override
        public LivePkBattleValue[] newArray(int size) {
            return newValueArray(size);
        }

        public LivePkBattleValue newValue(Parcel parcel) {
            return new LivePkBattleValue(parcel);
        }

        public LivePkBattleValue[] newValueArray(int size) {
            return new LivePkBattleValue[size];
        }
    };
}
