/*
 * Carries the coin counts parsed from the JSON fields max_num and coin_number, and passes them
 * between Android components as a Parcelable.
 */
package com.bilibili.multitypeplayer.domain.playpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class CoinExtra implements Parcelable {
    /**
     * Maximum number of Coins.
     */
    @JSONField(name = "max_num")
    public int maxNum;
    /**
     * Number of Coins.
     */
    @JSONField(name = "coin_number")
    public int coinNumber;


    public CoinExtra() {
    }

    /**
     * Reads maxNum then coinNumber, the order writeToParcel writes them; swapping either side
     * would swap the two values.
     */
    protected CoinExtra(Parcel in) {
        this.maxNum = in.readInt();
        this.coinNumber = in.readInt();
    }

    public static final Creator<CoinExtra> CREATOR = new Creator<CoinExtra>() {
        @Override
        public CoinExtra createFromParcel(Parcel source) {
            return new CoinExtra(source);
        }

        @Override
        public CoinExtra[] newArray(int size) {
            return new CoinExtra[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both ints are written even when zero, so the reader always finds two values.
        dest.writeInt(this.maxNum);
        dest.writeInt(this.coinNumber);
    }

}
