/*
 * A tinted progress bar whose show requests are delayed by the delay_seconds attribute, so a bar
 * hidden again before the delay ends never appears. setVisibility posts a ShowRunnable on the
 * view's queue and keeps it in pendingShow; a later hide cancels it, and the runnable clears the
 * field after showing the bar. A delay of zero or less passes every call straight through.
 */
package com.bilibili.lib.fasthybrid.uimodule.imageviewer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.bilibili.lib.fasthybrid.AppResources;
import com.bilibili.magicasakura.widgets.TintProgressBar;

public class DelayShowProgressBar extends TintProgressBar {

    private float delaySeconds = 0.0f;
    private Runnable pendingShow;

    public DelayShowProgressBar(Context context) {
        this(context, null);
    }

    public DelayShowProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DelayShowProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleables.DelayShowProgressBar, defStyle, 0);
        delaySeconds = typedArray.getFloat(AppResources.Styleables.DelayShowProgressBar_delay_seconds, 0);
        typedArray.recycle();
    }

    @Override
    public void setVisibility(int visibility) {
        if (delaySeconds > 0) {
            if (visibility == View.VISIBLE) {
                if (getVisibility() != View.VISIBLE && pendingShow == null) {
                    pendingShow = new ShowRunnable();
                    // A delay of 0.5 seconds posts the show 500 ms later; a repeated show request
                    // while one is pending, or while the bar is already visible, posts nothing.
                    postDelayed(pendingShow, (long) (delaySeconds * 1000));
                }
            } else {
                if (pendingShow != null) {
                    // Cancelling a pending show skips super, so the bar keeps its current
                    // not-yet-visible state rather than switching to the requested value such as
                    // GONE.
                    removeCallbacks(pendingShow);
                    pendingShow = null;
                } else {
                    super.setVisibility(visibility);
                }
            }
        } else {
            super.setVisibility(visibility);
        }
    }

    class ShowRunnable implements Runnable {
        @Override
        public void run() {
            // Calls the superclass setter directly, bypassing the delaying override.
            DelayShowProgressBar.super.setVisibility(View.VISIBLE);
            pendingShow = null;
        }
    }
}
