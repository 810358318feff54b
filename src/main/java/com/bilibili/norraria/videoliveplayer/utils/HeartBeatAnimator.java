/*
 * Pulses a view by looping its scaleX and scaleY from 1.3 down to 0.8 every second, after a 50 ms
 * delay, until stop is called. The animators are built on the first start and reused on later
 * ones. Ending or cancelling the set resets both scales to 1. Once stop has run, start no longer
 * plays anything on this instance.
 */
package com.bilibili.norraria.videoliveplayer.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.android.log.BLog;

public class HeartBeatAnimator {

    private long duration = 1000;
    private long startDelay = 50;

    private float peakScale = 1.3F;
    private float troughScale = 0.8F;
    private float restScale = 1.0F;

    private ObjectAnimator beatAnimator;
    private ObjectAnimator restoreAnimator;

    private AnimatorSet animatorSet;
    /**
     * Set to true in stop and never cleared, which turns later start calls into no-ops.
     */
    private AtomicBoolean ended = new AtomicBoolean(false);

    private View target;


    public HeartBeatAnimator(View target) {
        this.target = target;
    }

    public void start() {

        if (animatorSet == null) {
            PropertyValuesHolder higher1 = PropertyValuesHolder.ofFloat("scaleX", peakScale,
                    troughScale);
            PropertyValuesHolder higher2 = PropertyValuesHolder.ofFloat("scaleY", peakScale,
                    troughScale);

            PropertyValuesHolder restore1 = PropertyValuesHolder.ofFloat("scaleX", troughScale,
                    peakScale, restScale);
            PropertyValuesHolder restore2 = PropertyValuesHolder.ofFloat("scaleY", troughScale,
                    peakScale, restScale);

            beatAnimator = ObjectAnimator.ofPropertyValuesHolder(target, higher1, higher2);
            beatAnimator.setStartDelay(startDelay);
            beatAnimator.setDuration(duration);
            // Because the repeat is infinite, the set never finishes by itself. With the default
            // restart mode, each cycle jumps back to 1.3.
            beatAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            beatAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            restoreAnimator = ObjectAnimator.ofPropertyValuesHolder(target, restore1, restore2);

            restoreAnimator.setDuration(duration);
            restoreAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(beatAnimator);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                // Runs on both end and cancel, so the view is left at normal size however the
                // pulse stops.
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    target.setScaleX(1);
                    target.setScaleY(1);
                }
            });
        } else {
            beatAnimator.setTarget(target);
            restoreAnimator.setTarget(target);
        }

        if (!ended.get()) {
            BLog.d("HeartBeatAnimationUtil", "heart beat animator start");
            // Cancelling first stops any running pulse, and the end listener resets the scale,
            // before the pulse plays again from the start.
            animatorSet.cancel();
            animatorSet.start();
        }
    }

    public boolean isRunning() {
        return animatorSet == null ? false : animatorSet.isRunning();
    }

    public void stop() {
        // Sets the flag before ending the set. If the set has run, end fires the listener that
        // resets the scale.
        ended.compareAndSet(false, true);

        BLog.d("HeartBeatAnimationUtil", "end  animation -->" + ended.get());
        if (animatorSet != null) {
            animatorSet.end();
            BLog.d("HeartBeatAnimationUtil", "heart beat animator end" + ended.get());
        }
    }
}
