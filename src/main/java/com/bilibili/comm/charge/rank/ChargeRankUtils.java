/*
 * Static helpers for the charge rank UI: a year-VIP check that accepts null, the platform default
 * bold typeface, and a color int resolved from a resource through ContextCompat.
 */
package com.bilibili.comm.charge.rank;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import app.player.BiliChargeResources;

import com.bilibili.comm.charge.api.ChargeRankItem;

public class ChargeRankUtils {
    public static boolean isYearVip(@Nullable ChargeRankItem.RankVipUserInfo userVip) {
        // A null userVip counts as not a year VIP, so callers can pass missing data straight in.
        return userVip != null && userVip.isEffectiveYearVip();
    }

    public static Typeface getBoldTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    @ColorInt
    public static int getPinkColor(final Context context) {
        return ContextCompat.getColor(context, BiliChargeResources.AudioTrackWrapper.pink);
    }
}
