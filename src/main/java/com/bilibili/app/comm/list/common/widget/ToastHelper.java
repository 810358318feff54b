package com.bilibili.app.comm.list.common.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.widget.Toast;

/** The list pages' toasts: short ones, shown through the app's ToastHelper. */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(@Nullable Context context, @StringRes int resId) {
        app.player.ToastHelper.show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showError(@Nullable Context context, @StringRes int resId) {
        app.player.ToastHelper.show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(@Nullable Context context, @StringRes int resId) {
        app.player.ToastHelper.showToast(context, resId);
    }

    public static void showToast(@Nullable Context context, @Nullable CharSequence text) {
        app.player.ToastHelper.showToast(context, text);
    }

    public static void showToastShort(@Nullable Context context, @StringRes int resId) {
        app.player.ToastHelper.showToastShort(context, resId);
    }
}
