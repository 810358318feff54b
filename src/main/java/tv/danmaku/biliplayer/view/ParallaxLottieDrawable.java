/*
 * Lottie drawable that scrubs its start composition by how far the left edge of its bounds moves
 * between draws, then swaps to the end composition and plays it. startFollow turns following on
 * from the midpoint, draw converts each frame's horizontal movement into progress, and playEndAt
 * stops following and plays the end animation at a given x.
 */
package tv.danmaku.biliplayer.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;

public class ParallaxLottieDrawable extends LottieDrawable {

    private LottieComposition startAnimation, endAnimation;

    /**
     * Left edge from the latest draw; reused by playEndAt(-1) and resetToStart.
     */
    private int originX;

    /**
     * While true, draw keeps offset at zero and leaves progress untouched.
     */
    private boolean paused = true;
    private float progress;

    private float offset;
    private float velocity;
    private int lastX;


    public ParallaxLottieDrawable(LottieComposition start, LottieComposition end) {
        startAnimation = start;
        endAnimation = end;
        setComposition(startAnimation);
        setProgress(0.5f);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect rect = getBounds();
        originX = rect.left;
        setBounds(originX, 0, rect.right, 0);
        canvas.translate(originX, 0);

        // 80 px of movement equals one full unit of progress. Moving right 40 px from rest gives a
        // delta of 0.5 and an offset of 0.5, so progress is 0.5 + 0.5 = 1.
        int dx = originX - lastX;
        lastX = originX;
        float deltaProgress = dx / 80f;

        // When the direction flips, the offset restarts from the last progress instead of adding
        // the new delta.
        if ((velocity > 0 && deltaProgress < 0) ||
                (deltaProgress > 0 & velocity < 0)) {
            //方向改变 做惯性
            offset = progress;
        } else {
            offset += deltaProgress;
        }

        velocity = deltaProgress;

        if (paused) {
            offset = 0;
            velocity = 0;
        } else {
            progress = 0.5f + offset;
            // Clamped to the 0..1 range that setProgress expects.
            if (progress > 1) {
                progress = 1;
            } else if (progress < 0) {
                progress = 0;
            }
            setProgress(progress);
        }

        super.draw(canvas);
    }

    public void startFollow() {
        paused = false;
        resetToStart();
    }

    public void playEndAt(int x) {
        paused = true;
        if (endAnimation != null) {
            setComposition(endAnimation);
            // -1 means use the left edge recorded by the last draw.
            setBounds(x == -1 ? originX : x, 0, 0, 0);
            playAnimation();
        }
    }

    public void resetToStart() {
        if (startAnimation != null) {
            setComposition(startAnimation);
            setProgress(0.5f);
            setBounds(originX, 0, 0, 0);
        }
    }
}
