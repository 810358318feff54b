/*
 * One coupon listed for a presale order, read from JSON. The discount comes in three strings:
 * couponDiscount plus the preCouponDiscount and sufCouponDiscount pieces around it. The expiry is
 * a raw long.
 */
package com.mall.domain.create.presale;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class CouponCode {

    @JSONField(name = "couponCodeId")
    public String couponCodeId;
    @JSONField(name = "couponCodeName")
    public String couponCodeName;
    @JSONField(name = "couponCodeType")
    public int couponCodeType;
    @JSONField(name = "couponDesc")
    public String couponDesc;
    @JSONField(name = "couponDiscount")
    public String couponDiscount;
    @JSONField(name = "couponTypeDesc")
    public String couponTypeDesc;
    @JSONField(name = "expireDate")
    public long expireDate;
    @JSONField(name = "fromMid")
    public int fromMid;
    @JSONField(name = "fromUname")
    public String fromUname;

    @JSONField(name = "preCouponDiscount")
    public String preCouponDiscount;
    @JSONField(name = "sufCouponDiscount")
    public String sufCouponDiscount;

    /**
     * isSelect has no JSONField attribute, so it binds by its own name and defaults to false.
     */
    public boolean isSelect;
}
