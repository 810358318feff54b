package com.bilibili.lib.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Shows a view with its in animation, keeps it for the delay, then hides it with its out
 * animation (a snack bar's slide in and out).
 */
public class SlideAnimator {
    private final Animation inAnimation;
    private final Animation outAnimation;
    private long delay;
    private View target;

    private SlideAnimator(Context context, int inAnim, int outAnim) {
        inAnimation = AnimationUtils.loadAnimation(context, inAnim);
        outAnimation = AnimationUtils.loadAnimation(context, outAnim);
    }

    public void start() {
        if (target == null) {
            return;
        }
        target.setVisibility(View.VISIBLE);
        target.startAnimation(inAnimation);
        target.postDelayed(() -> {
            target.startAnimation(outAnimation);
            target.setVisibility(View.GONE);
        }, delay);
    }

    public static class Builder {
        private final SlideAnimator animator;

        private Builder(SlideAnimator animator) {
            this.animator = animator;
        }

        public static Builder create(Context context, int inAnim, int outAnim) {
            return new Builder(new SlideAnimator(context, inAnim, outAnim));
        }

        public Builder setDelay(long delay) {
            animator.delay = delay;
            return this;
        }

        public Builder setTarget(View target) {
            animator.target = target;
            return this;
        }

        public void start() {
            animator.start();
        }
    }
}
