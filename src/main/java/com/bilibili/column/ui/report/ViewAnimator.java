/*
 * Runs a ViewAnimation on a view through a small builder. The animate method takes the animation,
 * and into takes the view and at once applies the settings and starts the animation. The builder's
 * settings are 1000 ms duration, no start delay, no interpolator and an empty listener list. The
 * started animation is returned wrapped, together with the view, in a ViewAnimatorTarget.
 */
package com.bilibili.column.ui.report;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public final class ViewAnimator {

    private ViewAnimation target;
    private long duration;
    private long startDelay;
    private Interpolator interpolator;
    private List<Animator.AnimatorListener> listeners;
    private View view;

    private ViewAnimator(ViewAnimatorBuilder builder) {
        this.target = builder.target;
        this.duration = builder.duration;
        this.startDelay = builder.startDelay;
        this.interpolator = builder.interpolator;
        this.listeners = builder.listeners;
        this.view = builder.view;
    }

    public static ViewAnimatorBuilder animate(final ViewAnimation animation) {
        return new ViewAnimatorBuilder(animation);
    }

    /**
     * Binds the view first, then applies the duration, the interpolator, the delay and each
     * listener, and then starts the animation. It runs once for each call to into.
     */
    private ViewAnimation build() {
        target.playOn(view);
        target.setDuration(duration).setInterpolator(interpolator).setDelay(startDelay);
        if (listeners.size() > 0) {
            for (Animator.AnimatorListener listener : listeners) {
                target.addListener(listener);
            }
        }
        target.start();
        return target;
    }

    public static final class ViewAnimatorTarget {
        private ViewAnimation animator;
        private View view;

        private ViewAnimatorTarget(ViewAnimation animation, View view) {
            this.view = view;
            this.animator = animation;
        }
    }

    public static final class ViewAnimatorBuilder {
        private Interpolator interpolator;
        private List<Animator.AnimatorListener> listeners = new ArrayList<>();
        private long duration = 1000;
        private long startDelay = 0;
        private View view;
        private ViewAnimation target;

        private ViewAnimatorBuilder(ViewAnimation target) {
            this.target = target;
        }

        /**
         * Calling into starts the animation immediately; the returned target only holds the
         * started animation and the view.
         */
        public ViewAnimatorTarget into(View view) {
            this.view = view;
            return new ViewAnimatorTarget(new ViewAnimator(this).build(), this.view);
        }
    }

}
