/*
 * Base for view animations that run as one AnimatorSet. Subclasses add their animators in
 * animateView, and playOn resets the view's transform before calling it. Delay, interpolator and
 * listeners are written to the set right away. The duration (default 1000 ms) is kept in a field
 * and applied only when start runs.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

public abstract class ViewAnimator {

    private AnimatorSet animatorSet = new AnimatorSet();
    private long duration = 1000;

    protected abstract void animateView(View target);

    public ViewAnimator playOn(View animateView){
        resetView(animateView);
        animateView(animateView);
        return this;
    }

    public void start(){
        startAnimatorSet();
    }

    public void resetView(View target){
        target.setAlpha(1);
        target.setScaleX(1);
        target.setScaleY(1);
        target.setTranslationX(0);
        target.setTranslationY(0);
        target.setRotation(0);
        target.setRotationY(0);
        target.setRotationX(0);
        // The pivot is the centre of the measured size, e.g. 300×120 gives (150, 60). An
        // unmeasured view pivots at (0, 0).
        target.setPivotX(target.getMeasuredWidth() / 2.0f);
        target.setPivotY(target.getMeasuredHeight() / 2.0f);
    }

    public void startAnimatorSet(){
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    public ViewAnimator setDuration(long duration){
        this.duration = duration;
        return this;
    }

    public ViewAnimator setDelay(long delay){
        getAnimatorSet().setStartDelay(delay);
        return this;
    }

    public ViewAnimator addAnimatorListener(Animator.AnimatorListener listener){
        animatorSet.addListener(listener);
        return this;
    }

    public ViewAnimator setInterpolator(Interpolator interpolator){
        animatorSet.setInterpolator(interpolator);
        return this;
    }

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

}
