/*
 * Turns one 0-to-1 ValueAnimator into per-frame increments of scale, x, y and rotation, so a
 * caller can apply each frame on top of the state left by the previous one. Each compute method
 * remembers the cumulative value it reached on the last frame in a prev field and returns only the
 * difference. The difference is multiplicative for scale and additive for the other three. The
 * listener is told once when the run ends or is cancelled, and is then dropped.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * float 插值器
 */
public class DeltaAnimator {

    public interface AnimationCallback {
        void onFrame(float scaleD, float xD, float yD, float rotateD);
        void onAnimationEnd2();
    }

    /**
     * Cumulative values reached at the previous frame, starting from no change: scale 1 and zero
     * for the offsets and rotation.
     */
    private float prevScale = 1;
    private float prevX = 0;
    private float prevY = 0;
    private float prevRotation = 0;

    private float scaleRate;
    private float xRate;
    private float yRate;
    private float rotationRate;
    private ValueAnimator animator;
    private long duration;
    private long startDelay;
    private AnimationCallback listener;

    public DeltaAnimator(long duration, long startDelay,
                         float scaleRate,
                         float xRate,
                         float yRate,
                         float zRotation) {
        this.duration = duration;
        this.startDelay = startDelay;
        this.scaleRate = scaleRate;
        this.xRate = xRate;
        this.yRate = yRate;
        this.rotationRate = zRotation;
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(this.duration);
        animator.setStartDelay(this.startDelay);
        // Cancelling a ValueAnimator reports both onAnimationCancel and onAnimationEnd. Clearing
        // the listener after the first report keeps onAnimationEnd2 from arriving twice. A later
        // run needs setListener again to be heard.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd2();
                    listener = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd2();
                    listener = null;
                }
            }
        });
        animator.addUpdateListener(new AnimationUpdateListener());
    }

    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    private class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The deltas are computed even when no listener is set, so the prev fields keep pace
            // with the animation.
            float fraction = (float) animation.getAnimatedValue();
            float scaleDelta = computeScaleDelta(fraction);
            float xDelta = computeXDelta(fraction);
            float yDelta = computeYDelta(fraction);
            float rotationDelta = computeRotationDelta(fraction);
            if (listener != null) {
                listener.onFrame(scaleDelta, xDelta, yDelta, rotationDelta);
            }
        }
    }

    // 返回相对上一帧的缩放比例
    private float computeScaleDelta(float fraction) {
        // Returns a ratio, not a difference. With scaleRate 1 and frames at 0.5 and 1, the results
        // are 1.5 / 1 = 1.5 and 2 / 1.5 ≈ 1.33, and their product is the full scale of 2.
        float result = (1 + fraction * scaleRate) / prevScale;
        prevScale = 1 + fraction * scaleRate;
        return result;
    }

    // 返回相对上一帧的增量
    private float computeXDelta(float fraction) {
        // With xRate 100 and frames at 0.25 and 1, the results are 25 and 75, which sum to the
        // full 100. The y and rotation deltas work the same way.
        float result = fraction * xRate - prevX;
        prevX = fraction * xRate;
        return result;
    }

    private float computeYDelta(float fraction) {
        float result = fraction * yRate  - prevY;
        prevY = fraction * yRate;
        return result;
    }

    private float computeRotationDelta(float fraction) {
        float result = fraction * rotationRate - prevRotation;
        prevRotation = fraction * rotationRate;
        return result;
    }
}
