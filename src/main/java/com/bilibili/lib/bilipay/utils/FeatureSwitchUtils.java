package com.bilibili.lib.bilipay.utils;

import android.content.Context;

import app.player.TeenagerModeManager;

/** Payment is switched off while teenagers mode closes the "pay" module. */
public final class FeatureSwitchUtils {
    private FeatureSwitchUtils() {
    }

    public static boolean isPaySwitchOn() {
        return TeenagerModeManager.getInstance().isRestricted("pay");
    }

    /** Shows teenagers mode's intercept page, telling the user why payment is closed. */
    public static void init(Context context) {
        TeenagerModeManager.getInstance().openInterceptPage(context);
    }
}
