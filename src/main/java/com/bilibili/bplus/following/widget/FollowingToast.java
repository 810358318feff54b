/*
 * Shows short text toasts in a custom rounded TextView with white 14sp text, either near the top
 * at a dimen offset or near the vertical middle of the screen. Every toast comes from createToast,
 * which first cancels the previous toast if the static weak reference still holds it, so a new
 * toast replaces that one instead of queueing behind it.
 */
package com.bilibili.bplus.following.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.AppResources8;
import app.player.ToastHelper;

import java.lang.ref.WeakReference;

public class FollowingToast {
    /**
     * Weak so the static field does not keep the last toast, and through its view the context,
     * alive.
     */
    private static WeakReference<Toast> lastToast;

    public static void showToast(Context context, String contentText) {
        // Skips only when the context is an Activity that is finishing; any non-Activity context
        // always shows.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            Toast toast = createToast(context);
            TextView view = (TextView) toast.getView();
            view.setText(contentText);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, context.getResources().getDimensionPixelOffset(AppResources8.DimenRes.following_top_toast_y_offset));
            ToastHelper.showCompat(toast);
        }
    }

    public static void showToastRes(Context context, @StringRes int res) {
        showCenteredToast(context, context.getString(res));
    }

    public static void showCenteredToast(Context context, String contentText) {
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            Toast toast = createToast(context);
            TextView view = (TextView) toast.getView();
            view.setText(contentText);
            DisplayMetrics metric = context.getResources().getDisplayMetrics();
            float textSize = view.getTextSize() / 2;
            // The y offset from the top is half the screen height minus half the text size, e.g.
            // 1920 px tall with 42 px text gives 960 - 21 = 939, putting the text's middle near
            // the screen's middle.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int)((metric.heightPixels ) / 2 - textSize));
            ToastHelper.showCompat(toast);
        }
    }

    private static Toast createToast(Context context) {
        Toast toast = null;
        // With a null context nothing is built or recorded and null is returned.
        if (null != context) {
            if (null != lastToast) {
                Toast last = lastToast.get();
                if (null != last) {
                    last.cancel();
                }
            }

            toast = new Toast(context);
            TextView view = new TextView(context);
            view.setBackgroundResource(AppResources8.DrawableRes.bg_following_round_background);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setTextColor(0xFFFFFFFF);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = context.getResources().getDimensionPixelSize(AppResources8.DimenRes.following_padding_normal);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            toast.setView(view);

            // Recorded after building so the next call can cancel this toast.
            lastToast = new WeakReference<>(toast);
        }

        return toast;
    }
}
