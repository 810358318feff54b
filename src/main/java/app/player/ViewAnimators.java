/*
 * Factory helpers that return unstarted property animators for a View. Each names the property by
 * string, so ObjectAnimator drives the matching setter such as setTranslationX. The paired
 * versions put the X and Y animators into one AnimatorSet played together, and callers set the
 * duration and start them.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 只提供简单的自定义动画生成方法
 *
 */
public class ViewAnimators {

    /**
     * 生成自定义水平平移动画 平移以像素计
     *
     * @param start 起始值
     * @param end   终止值
     */
    public static Animator createTranslationX(View view, float start, float end) {
        return ObjectAnimator.ofFloat(view, "translationX", start, end);
    }

    public static Animator createTranslationY(View view, float start, float end) {
        return ObjectAnimator.ofFloat(view, "translationY", start, end);
    }

    /**
     * Both axes start and end together, since play(...).with(...) links them in the set.
     */
    public static Animator createTranslation(View view, float startX, float endX, float startY, float endY) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(createTranslationX(view, startX, endX)).with(createTranslationY(view, startY, endY));

        return animatorSet;
    }

    /**
     * Rotation is in degrees about the view's pivot.
     */
    public static Animator createRotation(View view, float start, float end) {
        return ObjectAnimator.ofFloat(view, "rotation", start, end);
    }

    /**
     * Passes the same start and end to both axes, e.g. 1 to 1.2 scales width and height alike.
     */
    public static Animator createUniformScale(View view, float start, float end) {
        return createScale(view, start, end, start, end);
    }

    public static Animator createScale(View view, float startX, float endX, float startY, float endY) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(createScaleX(view, startX, endX)).with(createScaleY(view, startY, endY));

        return animatorSet;
    }

    private static Animator createScaleY(View view, float start, float end) {
        return ObjectAnimator.ofFloat(view, "scaleY", start, end);
    }

    public static Animator createScaleX(View view, float start, float end) {
        return ObjectAnimator.ofFloat(view, "scaleX", start, end);
    }
}
