/*
 * A coupon together with the tip text shown for it; it is read from JSON under coupon_tip and
 * coupon_info and can be passed between components as a Parcelable. The two factories build one in
 * code: createInvalidCoupon sets only a tip chosen by product type, and createCouponWithAmount
 * wraps a coupon and formats its amount into the tip.
 */
package com.bilibili.app.vip.module;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import app.player.R;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class VipCouponWithTip implements Parcelable {
    @JSONField(name = "coupon_tip")
    public String couponTip;
    @JSONField(name = "coupon_info")
    public VipCouponItemInfo couponInfo;

    public VipCouponWithTip() {

    }

    /**
     * Reads in the order writeToParcel writes, couponInfo first and then couponTip; changing one
     * order without the other mixes up the fields.
     */
    protected VipCouponWithTip(Parcel in) {
        couponInfo = in.readParcelable(VipCouponItemInfo.class.getClassLoader());
        couponTip = in.readString();
    }

    public static final Creator<VipCouponWithTip> CREATOR = new Creator<VipCouponWithTip>() {
        @Override
        public VipCouponWithTip createFromParcel(Parcel in) {
            return new VipCouponWithTip(in);
        }

        @Override
        public VipCouponWithTip[] newArray(int size) {
            return new VipCouponWithTip[size];
        }
    };

    public static VipCouponWithTip createInvalidCoupon(Context context, String type) {
        VipCouponWithTip coupon = new VipCouponWithTip();
        String couponTip = context.getString(R.string.vip_coupon_no_use);

        // A null type throws NullPointerException here, since switching on a String dereferences
        // it. Only "tv" swaps in the product-specific message; "vip" and any other value keep the
        // general no-use string.
        switch (type) {
            case "tv":
                couponTip = context.getString(R.string.vip_can_not_use_coupon_for_current_product);
                break;
            case "vip":
            default:
                break;
        }

        coupon.couponTip = couponTip;

        return coupon;
    }

    public static VipCouponWithTip createCouponWithAmount(Context context, VipCouponItemInfo couponInfo) {
        VipCouponWithTip coupon = new VipCouponWithTip();
        coupon.couponInfo = couponInfo;
        if (couponInfo != null) {
            // Formats couponAmount into the vip_yuan string; with a null couponInfo both fields
            // stay null.
            coupon.couponTip = context.getString(R.string.vip_yuan, couponInfo.couponAmount);
        }
        return coupon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(couponInfo, flags);
        dest.writeString(couponTip);
    }
}
