/*
 * Styling helpers for yearly VIP names: a null-tolerant VIP check, the bold default typeface and
 * the pink colour resource resolved for a given context.
 */
package com.bilibili.bplus.im.contacts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;

import app.player.AppResources9.ColorRes2;

import com.bilibili.lib.account.model.VipExtraUserInfo;

public class VipStyleHelper {

    /**
     * Returns false for a null VIP instead of throwing.
     */
    public static boolean isEffectiveYearVip(VipExtraUserInfo vip) {
        return vip != null && vip.isEffectiveYearVip();
    }

    public static Typeface getVipTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    @ColorInt
    public static int getVipColor(Context context) {
        return ContextCompat.getColor(context, ColorRes2.pink);
    }
}
