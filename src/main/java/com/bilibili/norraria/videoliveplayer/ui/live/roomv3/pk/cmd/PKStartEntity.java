/*
 * Carries the pk_id and pk_topic of a JSON message bound by fastjson, and is Parcelable.
 * writeToParcel writes pkId and then pkTopic, and the protected Parcel constructor, called by
 * CREATOR, reads them back in that order.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class PKStartEntity implements Parcelable {

    @JSONField(name = "pk_id")
    public long pkId;
    @JSONField(name = "pk_topic")
    public String pkTopic;

    @Override
    public String toString() {
        return "PKStartEntity{" +
                "pkId=" + pkId +
                ", pkTopic='" + pkTopic + '\'' +
                '}';
    }

    public static final Creator<PKStartEntity> CREATOR = new Creator<PKStartEntity>() {
        @Override
        public PKStartEntity createFromParcel(Parcel source) {
            return new PKStartEntity(source);
        }

        @Override
        public PKStartEntity[] newArray(int size) {
            return new PKStartEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so a missing pk_topic comes back as null after
        // readString.
        dest.writeLong(this.pkId);
        dest.writeString(this.pkTopic);
    }

    public PKStartEntity() {
    }

    protected PKStartEntity(Parcel in) {
        this.pkId = in.readLong();
        this.pkTopic = in.readString();
    }
}
