/*
 * Carries the vote and gift counts for one pk_id, bound from JSON by fastjson and passable through
 * a Parcel. writeToParcel writes the seven fields as long, int, int, int, int, long, int. The
 * Parcel constructor reads them in exactly that order, so the two methods must change together.
 * CREATOR rebuilds instances through that constructor.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class PKProcessEntity implements Parcelable {

    @JSONField(name = "pk_id")
    public long pkId;
    @JSONField(name = "init_votes")
    public int initVotes;
    @JSONField(name = "match_votes")
    public int matchVotes;
    @JSONField(name = "uid")
    public int uid;
    @JSONField(name = "user_votes")
    public int userVotes;
    @JSONField(name = "gift_id")
    public long giftId;
    @JSONField(name = "gift_num")
    public int giftNum;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no field tags, only positions: writing giftId before userVotes would make
        // the reader take the long's bytes for userVotes and shift every later field.
        dest.writeLong(this.pkId);
        dest.writeInt(this.initVotes);
        dest.writeInt(this.matchVotes);
        dest.writeInt(this.uid);
        dest.writeInt(this.userVotes);
        dest.writeLong(this.giftId);
        dest.writeInt(this.giftNum);
    }

    public PKProcessEntity() {
    }

    /**
     * Protected, so outside the class and its subclasses the only way to build from a Parcel is
     * through CREATOR.
     */
    protected PKProcessEntity(Parcel in) {
        this.pkId = in.readLong();
        this.initVotes = in.readInt();
        this.matchVotes = in.readInt();
        this.uid = in.readInt();
        this.userVotes = in.readInt();
        this.giftId = in.readLong();
        this.giftNum = in.readInt();
    }

    public static final Creator<PKProcessEntity> CREATOR = new Creator<PKProcessEntity>() {
        @Override
        public PKProcessEntity createFromParcel(Parcel source) {
            return new PKProcessEntity(source);
        }

        @Override
        public PKProcessEntity[] newArray(int size) {
            return new PKProcessEntity[size];
        }
    };

    @Override
    public String toString() {
        return "PKProcessEntity{" +
                "pkId=" + pkId +
                ", initVotes=" + initVotes +
                ", matchVotes=" + matchVotes +
                ", uid=" + uid +
                ", userVotes=" + userVotes +
                ", giftId=" + giftId +
                ", giftNum=" + giftNum +
                '}';
    }
}
