/*
 * Progress bar that, when delay_seconds is positive, waits that long before becoming visible and
 * drops the show entirely if hidden again first, so a quick show-then-hide never appears.
 */
package com.bilibili.bplus.imageviewer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.bilibili.bplus.imageviewer.R;
import com.bilibili.magicasakura.widgets.TintProgressBar;

public class DelayShowProgressBar extends TintProgressBar {
    /**
     * Read from the XML attribute; zero or less disables the delay, and every call passes straight
     * through.
     */
    private float delaySeconds = 0.0f;
    private Runnable pendingShow;

    public DelayShowProgressBar(Context context) {
        this(context, null);
    }

    public DelayShowProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DelayShowProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DelayShowProgressBar, defStyleAttr, 0);
        delaySeconds = a.getFloat(R.styleable.DelayShowProgressBar_delay_seconds, 0.0f);
        a.recycle();
    }

    @Override
    public void setVisibility(int visibility) {
        if (delaySeconds > 0.0f) {
            // Example: delay_seconds 0.5 posts the show 500 ms later; another VISIBLE while one is
            // pending posts nothing more.
            if (visibility == VISIBLE) {
                if (getVisibility() != VISIBLE) {
                    if (pendingShow == null) {
                        pendingShow = new ShowRunnable();
                        postDelayed(pendingShow, (long) (delaySeconds * 1000.0f));
                    }
                }
            } else {
                // Hiding with a show pending only cancels it, so the view keeps its current
                // non-visible state instead of the requested one.
                if (pendingShow != null) {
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
            // Calls the superclass method directly to bypass the delay logic.
            DelayShowProgressBar.super.setVisibility(View.VISIBLE);
            pendingShow = null;
        }
    }
}
