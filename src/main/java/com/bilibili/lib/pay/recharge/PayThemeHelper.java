package com.bilibili.lib.pay.recharge;

import android.app.Activity;

import app.player.R;

/**
 * The recharge screens' themes, applied before super.onCreate so that the window takes them.
 */
final class PayThemeHelper {

    private PayThemeHelper() {
    }

    static void applyAppTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    static void applyNoActionBarTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme_NoActionBar);
    }
}
