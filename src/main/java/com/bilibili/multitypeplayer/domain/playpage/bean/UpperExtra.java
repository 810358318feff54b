package com.bilibili.multitypeplayer.domain.playpage.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Uploader info. followed is private and exposed only through isFollowed and setFollowed.
 */
@Keep
public class UpperExtra implements Parcelable {
    /**
     * The URL address of the Upper's avatar.
     */
    public String face;
    /**
     * Followed or not. 1 represents followed.
     */
    private int followed;
    /**
     * Mid of Upper.
     */
    public long mid;
    /**
     * Upper's name.
     */
    public String name;
    /**
     * Number of fans.
     */
    public int fans;
    /**
     * Big v type. 2 represents year-big v.
     */
    @JSONField(name = "vip_type")
    public int vipType;
    /**
     * Big v payment type.
     */
    @JSONField(name = "vip_pay_type")
    public int vipPayType;
    /**
     * Big v is not expired. Not expired when the value is 1.
     */
    @JSONField(name = "vip_statue")
    public int vipStatue;
    /**
     * VIP expiration day.
     */
    @JSONField(name = "vip_due_date")
    public long vipDueDate;
    /**
     * Official authentication.
     */
    @JSONField(name = "official_role")
    public int officialRole;
    /**
     * Official authentication title.
     */
    @JSONField(name = "official_title")
    public String officialTitle;
    /**
     * Official authentication description.
     */
    @JSONField(name = "official_desc")
    public String officialDesc;

    public UpperExtra() {
    }

    /**
     * Only face, followed, mid, name and fans travel through the parcel. All vip and official
     * fields come back as 0 or null after unparceling, so add them here and in writeToParcel
     * together.
     */
    protected UpperExtra(Parcel in) {
        this.face = in.readString();
        this.followed = in.readInt();
        this.mid = in.readLong();
        this.name = in.readString();
        this.fans = in.readInt();
    }

    /**
     * Per the vipType field doc, 2 is the year type.
     */
    public boolean isYearBigVip() {
        return vipType == 2;
    }

    /**
     * Only 1 counts as not expired; any other value, including the default 0, gives false.
     */
    public boolean isNotExpired() {
        return vipStatue == 1;
    }

    /**
     * Only the value 1 counts as followed.
     */
    public boolean isFollowed() {
        return followed == 1;
    }

    /**
     * Stores 1 or 0, so isFollowed agrees with what was set.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed ? 1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.face);
        dest.writeInt(this.followed);
        dest.writeLong(this.mid);
        dest.writeString(this.name);
        dest.writeInt(this.fans);
    }

    public static final Creator<UpperExtra> CREATOR = new Creator<UpperExtra>() {
        @Override
        public UpperExtra createFromParcel(Parcel source) {
            return new UpperExtra(source);
        }

        @Override
        public UpperExtra[] newArray(int size) {
            return new UpperExtra[size];
        }
    };
}
