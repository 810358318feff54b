/*
 * Draws a filled oval badge whose alpha pulses between 0 and 1 while the view is attached to a
 * window. Two alpha animators start each other from their end listeners, and the released flag,
 * cleared on attach and set by stopAnimations, breaks that loop. The oval takes a theme color in
 * multi-theme mode and a fixed color resource otherwise, and that mode survives instance-state
 * save and restore.
 */
package com.bilibili.norraria.videoliveplayer.player.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import app.player.ResourceIds6;
import app.player.ThemeUtils;

public class BreatheBadge extends View {
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    /**
     * Last color used for the oval; written by both createOvalDrawable and refreshColor.
     */
    private int color;

    /**
     * Picks the theme-driven color over the fixed resource color; kept across instance-state save
     * and restore.
     */
    private boolean   multiThemeEnabled = true;

    /**
     * Cleared when the badge is attached to a window; while set, starting an animator again runs it
     * only once.
     */
    private boolean released;

    public BreatheBadge(Context context) {
        super(context);
        init();
    }

    public BreatheBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BreatheBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BreatheBadge(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the parent state in a Bundle so the multi-theme flag can be stored beside it under
        // its own key.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("isEnableMutiTheme", this.multiThemeEnabled);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unwrapped, because the parent must get back its own state rather than
        // the Bundle; any other state passes straight through. The color is refreshed because the
        // restored flag may differ from the one in effect at construction.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.multiThemeEnabled = bundle.getBoolean("isEnableMutiTheme");
            state = bundle.getParcelable("instanceState");
            refreshColor();
        }
        super.onRestoreInstanceState(state);
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        refreshColor();

        // The two animators restart each other, so the badge keeps pulsing until released.
        fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 0.4f, 0.8f, 0.9f, 1f);
        // With the fade-out's 100 ms start delay, one full pulse takes 1000 + 100 + 1000 = 2100
        // ms, and the five keyframes split each second into four 250 ms steps.
        fadeInAnimator.setDuration(1000);
        fadeInAnimator.setInterpolator(new AccelerateInterpolator());
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!released) {
                    fadeOutAnimator.start();
                }
            }
        });
        fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.9f, 0.8f, 0.4f, 0f);
        fadeOutAnimator.setDuration(1000);
        fadeOutAnimator.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimator.setStartDelay(100);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!released) {
                    fadeInAnimator.start();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing the flag before starting lets the end listeners chain again, so a reattached
        // badge resumes pulsing.
        released = false;
        fadeInAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimations();
    }

    public void stopAnimations() {
        // Set before cancelling because cancel also triggers onAnimationEnd, whose listener would
        // otherwise start the other animator.
        released = true;
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
        }
    }

    private Drawable createOvalDrawable(int color) {
        // Records the color as a side effect, so a color given to setColor stays in effect until
        // refreshColor runs from setIsEnableMutiTheme or state restore.
        this.color = color;
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }

    public void setColor(int color) {
        setBackgroundDrawable(createOvalDrawable(color));
    }

    public void setIsEnableMutiTheme(boolean isEnable) {
        this.multiThemeEnabled = isEnable;
        refreshColor();
    }

    private void refreshColor() {
        if (this.multiThemeEnabled) {
            this.color = ThemeUtils.getThemedColor(getContext(), ResourceIds6.color.theme_color_secondary);
        } else {
            this.color = getContext().getResources().getColor(ResourceIds6.color.pink);
        }
        setBackgroundDrawable(createOvalDrawable(this.color));
    }
}
