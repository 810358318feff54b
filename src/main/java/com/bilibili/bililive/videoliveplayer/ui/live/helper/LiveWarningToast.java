/*
 * Shows a warning line with a leading icon as a view added over the activity's content, placed
 * near the top and sized by the player screen mode, and removes it after eight seconds. show()
 * posts the inflate-and-attach work to the handler and restarts the hide timer. setScreenMode()
 * repositions a view that is currently attached, and dismiss() detaches it; warningView and the
 * showing flag link these steps. Each posted show dismisses the previous view first, so repeated
 * calls replace the warning rather than stack it.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.helper;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.DensityUtils2;
import app.player.HandlerFactory;
import app.player.ResourceIds6;

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.VerticalCenterImageSpan;

public class LiveWarningToast {

    @Nullable private FragmentActivity activity;
    private TextView warningView;
    private PlayerScreenMode screenMode;
    private Handler handler;
    /**
     * 20dp converted to pixels; every max width and top margin below is a multiple of it.
     */
    private int baseMargin;
    private boolean showing;
    /**
     * Kept as a single instance so removeCallbacks can cancel the pending hide when show is called
     * again.
     */
    private Runnable hideRunnable = () -> dismiss();

    public LiveWarningToast(@NonNull FragmentActivity activity) {
        this.activity = activity;
        handler = HandlerFactory.getHandler(0);
        baseMargin = DensityUtils2.dp2px(this.activity, 20f);
    }

    public void show(String warn, PlayerScreenMode mode) {
        this.screenMode = mode;
        handler.post(() -> {
            dismiss();
            if (null != activity) {
                warningView = (TextView) LayoutInflater.from(activity).inflate(ResourceIds6.Layout2.live_toast_warning, null);
                warningView.setText(buildMessage(warn));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                // With the 20dp base, VERTICAL_THUMB caps width at 250dp and sits 60dp down,
                // LANDSCAPE uses 340dp and 100dp, and any other mode 340dp and 140dp;
                // setScreenMode repeats this table, so change both together.
                if (screenMode == PlayerScreenMode.VERTICAL_THUMB) {
                    warningView.setMaxWidth((int)(baseMargin*12.5));
                    params.topMargin = baseMargin * 3;
                } else if (screenMode == PlayerScreenMode.LANDSCAPE) {
                    warningView.setMaxWidth( baseMargin * 17);
                    params.topMargin = baseMargin * 5;
                } else {
                    warningView.setMaxWidth(baseMargin * 17);
                    params.topMargin =baseMargin * 7;
                }
                activity.addContentView(warningView, params);
                showing = true;
            }
        });
        // The timer starts from this call, not from when the posted block runs, and each call
        // pushes the hide a full eight seconds out again.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 8 * 1000L);
    }

    public void setScreenMode(PlayerScreenMode mode) {
        // Runs on the caller's thread, unlike the posted work in show(); it re-lays out only when
        // the mode changed and a view is attached.
        if (screenMode != mode) {
            screenMode = mode;
            FrameLayout.LayoutParams params;
            if (warningView != null && showing) {
                params = (FrameLayout.LayoutParams) warningView.getLayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                if (screenMode == PlayerScreenMode.VERTICAL_THUMB) {
                    warningView.setMaxWidth((int)(baseMargin*12.5));
                    params.topMargin = baseMargin * 3;
                } else if (screenMode == PlayerScreenMode.LANDSCAPE) {
                    warningView.setMaxWidth(baseMargin * 17);
                    params.topMargin = baseMargin * 5;
                } else {
                    warningView.setMaxWidth(baseMargin * 17);
                    params.topMargin = baseMargin * 7;
                }
                warningView.setLayoutParams(params);
                warningView.requestLayout();
            }
        }
    }

    private void dismiss() {
        if (warningView != null) {
            ViewParent parent = warningView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(warningView);
                // warningView is kept after removal; only showing tells whether it is still
                // attached.
                showing = false;
            }
        }
    }

    private CharSequence buildMessage(String warn) {
        CharSequence message = "";
        // An empty or null warn, or no activity, yields an empty message.
        if (!TextUtils.isEmpty(warn) && activity != null) {
            // "/img" is a placeholder replaced by the warning icon span
            SpannableStringBuilder builder = new SpannableStringBuilder("/img");
            message = builder;
            Drawable drawable = ContextCompat.getDrawable(activity, ResourceIds6.Drawable2.live_ic_cut_warning);
            // The bounds have to be set before the drawable goes into the span, which sizes the
            // image from them; the span range 0 to 4 is exactly the placeholder's length.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            builder.setSpan(new VerticalCenterImageSpan(drawable, 4f), 0, 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ").append(warn);
        }
        return message;
    }
}
