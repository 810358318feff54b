/*
 * Shows a PopupWindow above a separate full-screen mask window that dims the screen behind it.
 * Each show call adds the mask view through the WindowManager on the anchor's window token before
 * PopupWindow shows itself, then fades the mask in over 200 ms. dismiss closes the popup at once
 * and fades the mask out, removing it when the fade ends. maskView is the shared state: showMask
 * replaces it, hideMask clears it, and running fades check it so they leave a removed or replaced
 * mask alone.
 */
package com.bilibili.column.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.player.ErrorReporter2;

/**
 * 方便修改{@link PopupWindow}背景色
 */

public class BackgroundPopupWindow extends PopupWindow {

    protected Context context;
    /**
     * Resolved ARGB value; it stays 0 until setMaskColor runs, and showAsDropDown then adds no
     * mask.
     */
    private int maskColor;

    private WindowManager windowManager;
    private View maskView;

    public BackgroundPopupWindow(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Takes a color resource id, not a color value, and returns this for chaining; the popup's own
     * background becomes a ColorDrawable with no color set, so the dimming comes only from the
     * mask.
     */
    public BackgroundPopupWindow setMaskColor(@ColorRes int color) {
        setBackgroundDrawable(new ColorDrawable());
        this.maskColor = ContextCompat.getColor(context, color);

        return this;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The mask window goes in first so the popup, added after it on the same token, sits above
        // it; this path adds a mask even when maskColor is 0.
        showMask(parent.getWindowToken());
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (maskColor != 0) {
            showMask(anchor.getWindowToken());
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    private void showMask(IBinder windowToken) {
        // A null token means the anchor is not attached to a window yet, and nothing is added;
        // otherwise any earlier mask is dropped first so at most one mask window exists.
        if (windowToken != null) {
            hideMask();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.token = windowToken;

            maskView = new View(context);
            maskView.setBackgroundColor(maskColor);
            maskView.setFitsSystemWindows(true);
            // Back on the focused mask removes only the mask, at once and with no fade; the popup
            // stays open.
            maskView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consumed = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        hideMask();
                        consumed = true;
                    }
                    return consumed;
                }
            });
            windowManager.addView(maskView, layoutParams);
            animateMask(true);
        }
    }

    private void animateMask(final boolean show) {
        if (maskView != null) {
            float start = 0.0f;
            float end = 1.0f;
            if (!show) {  //hide mask
                start = 1.0f;
                end = 0.0f;
            }
            // fade in/out animation
            final float from = start;
            final float to = end;
            // Pins the view this run belongs to; both listeners act only while maskView is still
            // that same view.
            final View mask = maskView;
            ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private FloatEvaluator evaluator = new FloatEvaluator();

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    // Equals the animator's own value: hiding at fraction 0.25 gives 0.75, so
                    // setAlpha(191), which scales the color's own alpha.
                    Float value = evaluator.evaluate(fraction, from, to);
                    // hideMask may clear maskView, or a new show replace it, while a fade is
                    // still running.
                    if (maskView == mask) {
                        maskView.getBackground().setAlpha((int) (value * 255f));
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only a completed fade-out removes the mask, and only if no later show
                    // replaced it meanwhile.
                    if (!show && maskView == mask) {
                        hideMask();
                    }
                }
            });
            animator.start();

        }
    }

    private void hideMask() {
        try {
            // Window manager failures are reported and logged, not rethrown, so dismiss and the
            // key listener carry on; maskView is cleared only after a successful removal.
            if (maskView != null) {
                windowManager.removeViewImmediate(maskView);
                maskView = null;
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            Log.d("BackgroundPopupWindow", "remove view error ");
        }
    }

    @Override
    public void dismiss() {
        // The popup closes right away while the mask keeps fading for 200 ms; with no mask shown
        // the fade does nothing.
        animateMask(false);
        super.dismiss();
    }


}
