package com.bilibili.norraria.videoliveplayer.net.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

/**
 * A live API answer (see LiveApiClient): whether to offer a recharge after a send (show 1), how
 * much gold the recharge brings, the viewer's B-coins and coupons; the gold still needed is set by
 * the app. The recharge dialog gets it as a Parcelable argument.
 */
@Keep
public class NorraRiaRechargeTips implements Parcelable {
    @JSONField(name = "show")
    public int show;
    /** The gold that the offered recharge brings (null: none offered). */
    @JSONField(name = "recharge_gold")
    public Integer rechargeGold;
    @JSONField(name = "bp")
    public BigDecimal bp;
    @JSONField(name = "bp_coupon")
    public BigDecimal bpCoupon;

    @JSONField(serialize = false, deserialize = false)
    private int needGold;

    public NorraRiaRechargeTips() {
    }

    public int getNeedGold() {
        return needGold;
    }

    public void setNeedGold(int needGold) {
        this.needGold = needGold;
    }

    protected NorraRiaRechargeTips(Parcel in) {
        show = in.readInt();
        rechargeGold = (Integer) in.readValue(Integer.class.getClassLoader());
        bp = (BigDecimal) in.readSerializable();
        bpCoupon = (BigDecimal) in.readSerializable();
        needGold = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(show);
        dest.writeValue(rechargeGold);
        dest.writeSerializable(bp);
        dest.writeSerializable(bpCoupon);
        dest.writeInt(needGold);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NorraRiaRechargeTips> CREATOR = new Creator<NorraRiaRechargeTips>() {
        @Override
        public NorraRiaRechargeTips createFromParcel(Parcel in) {
            return new NorraRiaRechargeTips(in);
        }

        @Override
        public NorraRiaRechargeTips[] newArray(int size) {
            return new NorraRiaRechargeTips[size];
        }
    };
}
