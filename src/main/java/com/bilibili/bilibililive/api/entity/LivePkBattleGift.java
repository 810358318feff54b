/*
 * Describes a PK battle gift as parsed from JSON: its id, message, room, name, count, the type
 * under key type, and resist_crit_num kept as a string. Only giftId, giftMsg and roomId go through
 * the Parcel. On an instance rebuilt from a parcel, giftName and resistCritNum are null and
 * giftNum and gitfType are 0.
 */
package com.bilibili.bilibililive.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LivePkBattleGift implements Parcelable {
    @JSONField(name = "gift_id")
    public long giftId;
    @JSONField(name = "gift_msg")
    public String giftMsg;
    @JSONField(name = "room_id")
    public long roomId;

    @JSONField(name = "gift_name")
    public String giftName;
    @JSONField(name = "gift_num")
    public int giftNum;
    @JSONField(name = "type")
    public int gitfType;
    @JSONField(name = "resist_crit_num")
    public String resistCritNum;

    public static final Creator<LivePkBattleGift> CREATOR = new Creator<LivePkBattleGift>() {
        public LivePkBattleGift newGift(Parcel parcel) {
            return new LivePkBattleGift(parcel);
        }

        public LivePkBattleGift[] newGiftArray(int size) {
            return new LivePkBattleGift[size];
        }

        public LivePkBattleGift createFromParcel(Parcel parcel) {
            return newGift(parcel);
        }

        public LivePkBattleGift[] newArray(int size) {
            return newGiftArray(size);
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The order is long, string, long. The Parcel constructor must read in the same order, or
     * values land in the wrong fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(giftId);
        dest.writeString(giftMsg);
        dest.writeLong(roomId);
    }

    public LivePkBattleGift() {
    }

    /**
     * Reads the three values in write order; every other field keeps its default.
     */
    protected LivePkBattleGift(Parcel in) {
        giftId = in.readLong();
        giftMsg = in.readString();
        roomId = in.readLong();
    }

    @Override
    public String toString() {
        return "LivePkBattleGift{" +
                "giftId=" + giftId +
                ", giftMsg='" + giftMsg + '\'' +
                ", roomId=" + roomId +
                '}';
    }
}
