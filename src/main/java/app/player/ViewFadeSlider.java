/*
 * Fades a group of views and slides them upward together, either directly from a progress value or
 * through animators built for hiding and showing. setProgress records the current alpha and
 * translation so that animators created later start from wherever the views were left.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class ViewFadeSlider {
    List<View> views = new LinkedList<>();
    private float alpha = 1f;
    /**
     * Holds the offset computed for the last view in the list, and every animator starts from this
     * one value.
     */
    private float translation;

    public void addView(View view) {
        views.add(view);
    }

    public Animator createHideAnimator() {
        List<Animator> animators = new LinkedList<>();
        for (View view : views) {
            Animator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", alpha, 0);
            Animator translationAnimator = ObjectAnimator.ofFloat(view, "translationY", translation, -view.getHeight());
            animators.add(alphaAnimator);
            animators.add(translationAnimator);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return set;
    }

    public void setProgress(float progress) {
        this.alpha = progress;
        for (View view : views) {
            view.setAlpha(progress);
            // Progress 1 leaves a view in place and fully opaque; progress 0.25 on a 200 px tall
            // view gives alpha 0.25 and translation -150.
            translation = (1 - progress) * -view.getHeight();
            view.setTranslationY(translation);
        }
    }

    public Animator createShowAnimator() {
        List<Animator> animators = new LinkedList<>();
        for (View view : views) {
            Animator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", alpha, 1f);
            Animator translationAnimator = ObjectAnimator.ofFloat(view, "translationY", translation, 0);
            animators.add(alphaAnimator);
            animators.add(translationAnimator);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return set;
    }
}
