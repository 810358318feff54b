package com.bilibili.bplus.painting.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * The painting cards' small animations.
 */
public class PaintingAnimHelper {

    /** The like icon's bounce: it shrinks a little, then springs back past its size to it. */
    public static void playBounceAnimation(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0.7f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.7f, 1f));
        set.setInterpolator(new OvershootInterpolator(4f));
        set.setDuration(300);
        set.start();
    }

    /** Whether fadeView brings a view in or takes it out. */
    public enum AnimationState {
        STATE_SHOW, STATE_HIDDEN
    }

    /**
     * Fades the view in (made visible first) or out over duration ms; a view faded out ends
     * INVISIBLE, keeping its place in the layout.
     */
    public static void fadeView(final View view, AnimationState state, long duration) {
        view.animate().cancel();
        if (state == AnimationState.STATE_SHOW) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(duration).setListener(null);
        } else {
            view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }
    }
}
