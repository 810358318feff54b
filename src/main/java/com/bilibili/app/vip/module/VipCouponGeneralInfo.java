/*
 * Coupon lists split into usable and disabled ones. Using VipUtils.isNotEmpty, one check needs
 * both lists non-empty and the other needs at least one.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

import app.player.VipUtils;

import java.util.List;

@Keep
public class VipCouponGeneralInfo {
    public List<VipCouponItemInfo> disables;
    public List<VipCouponItemInfo> usables;

    public boolean usableAndDisableCouponBothNotEmpty() {
        return VipUtils.isNotEmpty(usables) && VipUtils.isNotEmpty(disables);
    }

    public boolean notEmpty() {
        return VipUtils.isNotEmpty(usables) || VipUtils.isNotEmpty(disables);
    }
}
