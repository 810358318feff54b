/*
 * Holds an ad entry's creative ids, callback string, card type and extra payload, mapped from JSON
 * by fastjson through the snake_case key on each field, and passed around as a Parcelable. Only
 * the four scalar fields are written to a parcel.
 */
package com.bilibili.ad.adview.videodetail.upper;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.adcommon.basic.model.FeedExtra;

@Keep
public class UpperAdInfo implements Parcelable {

    @JSONField(name = "creative_id")
    public long creativeId;
    @JSONField(name = "creative_type")
    public long creativeType;
    @JSONField(name = "ad_cb")
    public String adCb;
    @JSONField(name = "card_type")
    public long cardType;
    /**
     * Not written to the parcel, so a copy rebuilt from a parcel has extra null.
     */
    @JSONField(name = "extra")
    public FeedExtra extra;

    public long getCreativeId() {
        return creativeId;
    }

    public long getCreativeType() {
        return creativeType;
    }

    public String getAdCb() {
        return adCb;
    }

    public long getCardType() {
        return cardType;
    }

    public FeedExtra getExtra() {
        return extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.creativeId);
        dest.writeLong(this.creativeType);
        dest.writeString(this.adCb);
        dest.writeLong(this.cardType);
    }

    public UpperAdInfo() {
    }

    protected UpperAdInfo(Parcel in) {
        this.creativeId = in.readLong();
        this.creativeType = in.readLong();
        this.adCb = in.readString();
        this.cardType = in.readLong();
    }

    /**
     * Parcelable factory; newArray returns an array of nulls of the given size.
     */
    public static final Creator<UpperAdInfo> CREATOR = new Creator<UpperAdInfo>() {
        @Override
        public UpperAdInfo createFromParcel(Parcel source) {
            return new UpperAdInfo(source);
        }

        @Override
        public UpperAdInfo[] newArray(int size) {
            return new UpperAdInfo[size];
        }
    };
}
