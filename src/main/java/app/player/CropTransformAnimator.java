/*
 * Drives the enter and exit animations of crop mode, creating a new ValueAnimator on each call.
 * The constructor derives three end values from the crop and container rectangles. Each frame then
 * interpolates a vertical offset, a crop-view width and a scale between those values. It passes
 * them, together with a matrix rebuilt from baseMatrix, to the CropAnimationCallback. The callback
 * must be set before animateIn or animateOut for frames to be reported, and onAnimationEnd3 fires
 * when either run finishes.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.bilibili.bplus.imageeditor.EditorResources;

/**
 * 管理裁剪动画 进入/退出
 */
public class CropTransformAnimator {

    public interface CropAnimationCallback {
        void onFrame(float translateY, float cropWidth, float scale, Matrix animationMatrix);

        void onAnimationEnd3();
    }

    /**
     * Held by reference rather than copied, so its scale and translation are read again on every
     * frame.
     */
    private Matrix baseMatrix;
    /**
     * Rebuilt in place on each frame by applyMatrixFrame and passed to onFrame, so receivers get
     * the same instance every frame.
     */
    private Matrix matrix;
    private float[] matrixValues = new float[9];

    private float baseScale;
    private CropAnimationCallback callback;

    private float scale;
    private float targetWidth;
    private float offsetY;


    /**
     * Example with pad 10, crop height 500, crop top 100, container height 1200 and crop view
     * height 300: scale = (1200 - 300 + 20) / 500 = 1.84, offsetY = -((1 - 1.84) / 2 * 500 + 100 +
     * 10) = 100, and baseScale = 520 / 500 = 1.04.
     */
    public CropTransformAnimator(Context context, float cropViewHeight, Rect cropRect, Rect containerRect, Matrix matrix) {
        this.matrix = new Matrix();
        this.baseMatrix = matrix;

        // The crop view height passed in is what onFrame reports as cropWidth. It goes from this
        // value down to zero on enter and back up on exit.
        this.targetWidth = cropViewHeight;
        float pad = context.getResources().getDimension(EditorResources.dimen.image_edit_ol_padding);
        float cropHeight = cropRect.height();
        this.scale = (containerRect.height() - cropViewHeight + 2 * pad) / cropHeight;
        this.offsetY = -((1 - scale) / 2 * cropHeight + cropRect.top + pad);
        this.baseScale = (cropHeight + 2 * pad) / cropHeight;
    }

    /**
     * Replaces the scale computed in the constructor. Frames read the field live, so a change also
     * affects a run already in progress.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setCallback(CropAnimationCallback callback) {
        this.callback = callback;
    }

    /**
     * 进入裁剪操作动画
     *
     * @param duration : 动画执行时间 or 持续时间
     */
    public void animateIn(long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        // At fraction 0 the callback gets offset 0, the full width and baseScale; at fraction 1 it
        // gets offsetY, zero width and scale.
        animator.addUpdateListener((ValueAnimator animation) -> {
                    float fraction = (float) animation.getAnimatedValue();
                    applyMatrixFrame(1 - fraction);
                    if (callback != null) {
                        callback.onFrame(offsetY * fraction, targetWidth * (1 - fraction), baseScale + fraction * (scale - baseScale), matrix);
                    }
                });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onAnimationEnd3();
                }
            }
        });

        animator.setDuration(duration);
        animator.start();
    }

    /**
     * 退出裁剪操作动画
     * @param duration : 动画执行时间 or 持续时间
     */
    public void animateOut(long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener((ValueAnimator animation) -> {
                    float fraction = (float) animation.getAnimatedValue();
                    // As in animateIn, the matrix runs from baseMatrix's values toward the
                    // identity. Only the callback values are reversed: they start at offsetY and
                    // scale and end at 0 and baseScale.
                    applyMatrixFrame(1 - fraction);
                    if (callback != null) {
                        callback.onFrame(offsetY * (1 - fraction), targetWidth * fraction, baseScale + (1 - fraction) * (scale - baseScale), matrix);
                    }
                });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onAnimationEnd3();
                }
            }
        });

        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Builds a scale-and-translate matrix. Fraction 1 reproduces baseMatrix's uniform scale and
     * translation, and fraction 0 gives the identity. With a start scale of 2 and fraction 0.5,
     * indices 0 and 4 become 1.5 and both translations are halved.
     */
    private void applyMatrixFrame(float fraction) {
        float startScale = ImageUtils.getScale(this.baseMatrix);
        float startTranslateX = ImageUtils.getTranslateX(this.baseMatrix);
        float startTranslateY = ImageUtils.getTranslateY(this.baseMatrix);
        matrixValues[0] = 1 + (startScale - 1) * fraction;
        matrixValues[1] = 0;
        matrixValues[2] = startTranslateX * fraction;
        matrixValues[1] = 0;
        matrixValues[4] = matrixValues[0];
        matrixValues[5] = startTranslateY * fraction;
        matrixValues[6] = 0;
        matrixValues[7] = 0;
        matrixValues[8] = 1;
        this.matrix.setValues(matrixValues);
    }
}
