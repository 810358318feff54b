package com.bilibili.app.vip.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One coupon of the buy panel and the coupon list. Times are in seconds. A coupon without a token
 * is the server's "no coupon" answer.
 */
@Keep
public class VipCouponItemInfo implements Parcelable {
    /** A coupon that must be unlocked (its token submitted) before it can be used. */
    public static final int UNLOCK_STATE = 1;

    @JSONField(name = "coupon_token")
    public String couponToken;
    public String name;
    @JSONField(name = "coupon_amount")
    public String couponAmount;
    @JSONField(name = "coupon_discount_price")
    public String couponDiscountPrice;
    @JSONField(name = "full_limit_explain")
    public String fullLimitExplain;
    @JSONField(name = "scope_explain")
    public String scopeExplain;
    @JSONField(name = "disables_explains")
    public String disablesExplains;
    @JSONField(name = "start_time")
    public long startTime;
    @JSONField(name = "expire_time")
    public long expireTime;
    /** 0: usable; {@link #UNLOCK_STATE}: locked; any other: not usable (used, expired...). */
    public int state;
    /** 1: selected. */
    public int selected;

    public VipCouponItemInfo() {
    }

    protected VipCouponItemInfo(Parcel in) {
        couponToken = in.readString();
        name = in.readString();
        couponAmount = in.readString();
        couponDiscountPrice = in.readString();
        fullLimitExplain = in.readString();
        scopeExplain = in.readString();
        disablesExplains = in.readString();
        startTime = in.readLong();
        expireTime = in.readLong();
        state = in.readInt();
        selected = in.readInt();
    }

    public static final Creator<VipCouponItemInfo> CREATOR = new Creator<VipCouponItemInfo>() {
        @Override
        public VipCouponItemInfo createFromParcel(Parcel in) {
            return new VipCouponItemInfo(in);
        }

        @Override
        public VipCouponItemInfo[] newArray(int size) {
            return new VipCouponItemInfo[size];
        }
    };

    @JSONField(serialize = false, deserialize = false)
    public boolean isUsable() {
        return state == 0;
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isSelected() {
        return selected == 1;
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isInvalid() {
        return TextUtils.isEmpty(couponToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(couponToken);
        dest.writeString(name);
        dest.writeString(couponAmount);
        dest.writeString(couponDiscountPrice);
        dest.writeString(fullLimitExplain);
        dest.writeString(scopeExplain);
        dest.writeString(disablesExplains);
        dest.writeLong(startTime);
        dest.writeLong(expireTime);
        dest.writeInt(state);
        dest.writeInt(selected);
    }
}
