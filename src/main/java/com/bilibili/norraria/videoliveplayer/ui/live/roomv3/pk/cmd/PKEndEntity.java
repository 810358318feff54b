/*
 * Carries the pk_id and punish_topic fields that fastjson binds, and can be passed as a
 * Parcelable. writeToParcel writes pkId and then punishTopic, and the Parcel constructor reads
 * them back in that same order. CREATOR is the factory Android calls to rebuild instances from a
 * Parcel.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class PKEndEntity implements Parcelable {

    @JSONField(name = "punish_topic")
    public String punishTopic;
    @JSONField(name = "pk_id")
    public long pkId;

    @Override
    public String toString() {
        return "PKEndEntity{" +
                "pkId=" + pkId +
                ", punishTopic='" + punishTopic + '\'' +
                '}';
    }


    public static final Creator<PKEndEntity> CREATOR = new Creator<PKEndEntity>() {
        @Override
        public PKEndEntity createFromParcel(Parcel source) {
            return new PKEndEntity(source);
        }

        @Override
        public PKEndEntity[] newArray(int size) {
            return new PKEndEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor; swapping the long and
        // the string would misread both fields.
        dest.writeLong(this.pkId);
        dest.writeString(this.punishTopic);
    }

    /**
     * Public no-arg constructor gives fastjson and other callers an empty instance, with pkId 0
     * and punishTopic null.
     */
    public PKEndEntity() {
    }

    protected PKEndEntity(Parcel in) {
        this.pkId = in.readLong();
        this.punishTopic = in.readString();
    }
}
