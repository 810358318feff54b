/*
 * Interface for an object that holds one current ValueAnimator, tracks added animators and reports
 * a duration.
 */
package app.player;

import android.animation.Animator;
import android.animation.ValueAnimator;

public interface AnimatorHost {
    void addAnimator(Animator animator);
    ValueAnimator getAnimator();
    void setAnimator(ValueAnimator animator);
    long getDuration();
    void removeAnimator(Animator animator);
}
