/*
 * Recognizes auth-related API failures and, when asked, shows a toast for them.
 */
package com.bilibili.bplus.privateletter.utils;

import android.content.Context;

import base.R;
import app.player.ToastHelper;

import com.bilibili.api.BiliApiException;

public class ApiErrorUtils {

    /**
     * True only for a BiliApiException whose mCode is -2 or -101; any other Throwable, including
     * null, gives false.
     */
    public static boolean isAuthError(Throwable t) {
        return t instanceof BiliApiException && (((BiliApiException) t).mCode == -2 || ((BiliApiException) t).mCode == -101);
    }

    public static void showAuthErrorToast(Context context, boolean show) {
        if (context == null || !show) {
            return;
        }
        ToastHelper.showToast(context, R.string.auth_status_error_toast);
    }
}
