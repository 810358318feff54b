/*
 * Wallet balances kept as the raw strings from bcoin_balance and coupon_balance. The getters parse
 * them into floats each time they are called. The class is Parcelable so it can pass between
 * Android components. The parcel constructor must read the two strings in the same order that
 * writeToParcel writes them, or the balances would be swapped.
 */
package com.bilibili.lib.pay.recharge.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class WalletInfo implements Parcelable {

    //总额$
    @JSONField(name = "bcoin_balance")
    public String bpBalance;
    //优惠卡余额$
    @JSONField(name = "coupon_balance")
    public String couponBalance;

    /**
     * Returns 0 when the string is null, empty or not a number. For example, "12.5" gives 12.5f
     * and "abc" gives 0.
     */
    public float getTotalBalance() {
        float total = 0;
        if (!TextUtils.isEmpty(bpBalance)) {
            try {
                total = Float.parseFloat(bpBalance);
            } catch (NumberFormatException e) {
            }
        }
        return total;
    }

    /**
     * Same parsing and the same zero fallback as getTotalBalance, applied to couponBalance.
     */
    public float getCouponBalance() {
        float coupon = 0;
        if (!TextUtils.isEmpty(couponBalance)) {
            try {
                coupon = Float.parseFloat(couponBalance);
            } catch (NumberFormatException e) {
            }
        }
        return coupon;
    }

    public WalletInfo() {
    }

    protected WalletInfo(Parcel in) {
        bpBalance = in.readString();
        couponBalance = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bpBalance);
        dest.writeString(couponBalance);
    }

    public static final Parcelable.Creator<WalletInfo> CREATOR = new Parcelable.Creator<WalletInfo>() {
        @Override
        public WalletInfo createFromParcel(Parcel source) {
            return new WalletInfo(source);
        }

        @Override
        public WalletInfo[] newArray(int size) {
            return new WalletInfo[size];
        }
    };
}
