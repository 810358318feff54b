package com.bilibili.comm.charge.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

/**
 * One charge option: a number of batteries (mNums) with its title and icon, or the custom option
 * (mIsCustomize) whose number the user types, at least mMinNums. mRmbRate batteries make one yuan;
 * each battery gives one experience point. Parcels its fields in order.
 */
@Keep
public class ChargeElec implements Parcelable {
    @JSONField(name = "elec_num")
    public int mNums;
    @JSONField(name = "title")
    public String mTitle;
    @JSONField(name = "pic")
    public String mIcon;
    @JSONField(name = "is_customize")
    public boolean mIsCustomize;
    @JSONField(name = "min_elec")
    public int mMinNums;
    @JSONField(name = "rmb_rate")
    public float mRmbRate = 10;

    public ChargeElec() {
    }

    /** The custom option, taking at least minNums batteries. */
    public ChargeElec(int minNums) {
        mIsCustomize = true;
        mMinNums = minNums;
    }

    public String getRmb() {
        return new BigDecimal(mNums).divide(new BigDecimal(mRmbRate), 2, BigDecimal.ROUND_DOWN)
                .stripTrailingZeros().toPlainString();
    }

    public String getExP() {
        return String.valueOf(mNums);
    }

    protected ChargeElec(Parcel in) {
        mNums = in.readInt();
        mTitle = in.readString();
        mIcon = in.readString();
        mIsCustomize = in.readByte() != 0;
        mMinNums = in.readInt();
        mRmbRate = in.readFloat();
    }

    public static final Creator<ChargeElec> CREATOR = new Creator<ChargeElec>() {
        @Override
        public ChargeElec createFromParcel(Parcel in) {
            return new ChargeElec(in);
        }

        @Override
        public ChargeElec[] newArray(int size) {
            return new ChargeElec[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mNums);
        dest.writeString(mTitle);
        dest.writeString(mIcon);
        dest.writeByte((byte) (mIsCustomize ? 1 : 0));
        dest.writeInt(mMinNums);
        dest.writeFloat(mRmbRate);
    }
}
