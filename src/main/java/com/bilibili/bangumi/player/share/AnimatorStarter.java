/*
 * Wraps a ValueAnimator in a Runnable, so the animator can be started later by whatever runs the
 * Runnable; each run calls start on that same animator.
 */
package com.bilibili.bangumi.player.share;

import android.animation.ValueAnimator;

final class AnimatorStarter implements Runnable {

    private final ValueAnimator animator;

    private AnimatorStarter(final ValueAnimator animator) {
        this.animator = animator;
    }

    static Runnable create(final ValueAnimator animator) {
        return new AnimatorStarter(animator);
    }

    @Override
    public void run() {
        this.animator.start();
    }
}
