/*
 * Contract for a view that draws a circular reveal whose radius can be animated. RevealInfo
 * carries the centre, the start and end radii and a weak handle to the view.
 * REVEAL_RADIUS_PROPERTY lets an animator drive the radius through getRevealRadius and
 * setRevealRadius. The listener classes forward animator start, cancel and end to the onReveal
 * callbacks, and the layer-type variants switch the view's layer type while the animation runs and
 * then restore it.
 */
package com.bilibili.multitypeplayer.ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.lang.ref.WeakReference;

public interface RevealRadiusView {
    RevealRadiusProperty REVEAL_RADIUS_PROPERTY = new RevealRadiusProperty();

    void setRevealInfo(RevealInfo info);

    void onRevealStart();

    void onRevealCancel();

    void onRevealEnd();

    float getRevealRadius();

    void setRevealRadius(float radius);

    public static class RevealInfo {
        public final int centerX;
        public final int centerY;
        public final float startRadius;
        public final float endRadius;
        /**
         * Held weakly so the info does not keep the view alive; getView returns null once the view
         * has been collected.
         */
        public final WeakReference<View> viewRef;

        public RevealInfo(int centerX, int centerY, float startRadius, float endRadius, WeakReference<View> viewRef) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
            this.viewRef = viewRef;
        }

        public View getView() {
            return this.viewRef.get();
        }
    }

    public static class RevealAnimatorListener extends AnimatorListenerAdapter {
        /**
         * The target is held weakly so a running animator does not keep the view alive.
         */
        WeakReference<RevealRadiusView> targetRef;

        RevealAnimatorListener(RevealRadiusView target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            this.targetRef.get().onRevealStart();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // For a cancelled ValueAnimator, Android calls onAnimationCancel and then
            // onAnimationEnd, so a cancel produces both onRevealCancel and onRevealEnd.
            this.targetRef.get().onRevealCancel();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            this.targetRef.get().onRevealEnd();
        }
    }

    public static class HardwareLayerListener extends RevealAnimatorListener {
        int originalLayerType;
        int activeLayerType;

        /**
         * The target must also be a View, or the cast throws. Its layer type is captured here, at
         * construction rather than at animation start, and 1 is View.LAYER_TYPE_SOFTWARE.
         */
        HardwareLayerListener(RevealRadiusView target) {
            super(target);
            this.originalLayerType = ((View) target).getLayerType();
            this.activeLayerType = 1;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            ((View) this.targetRef.get()).setLayerType(this.originalLayerType, null);
            super.onAnimationCancel(animation);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            ((View) this.targetRef.get()).setLayerType(this.activeLayerType, null);
            super.onAnimationStart(animation);
        }

        /**
         * The layer type is restored before the reveal callback runs, so the callbacks see the
         * view with its original layer type.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            ((View) this.targetRef.get()).setLayerType(this.originalLayerType, null);
            super.onAnimationEnd(animation);
        }
    }

    public static class ReverseRevealListener extends HardwareLayerListener {
        ReverseRevealListener(RevealRadiusView target) {
            super(target);
            // 2 is View.LAYER_TYPE_HARDWARE, used in place of the parent's layer type while the
            // animation runs.
            this.activeLayerType = 2;
        }
    }

    public static class RevealRadiusProperty extends app.player.FloatProperty {
        public RevealRadiusProperty() {
            super("revealRadius");
        }

        @Override
        public void setValue(Object object, float value) {
            setRadius((RevealRadiusView) object, value);
        }

        /**
         * Boxes the radius as a Float for the generic getter the animation framework calls.
         */
        @Override
        public Object get(Object object) {
            return getRadius((RevealRadiusView) object);
        }

        public void setRadius(RevealRadiusView object, float radius) {
            object.setRevealRadius(radius);
        }

        public Float getRadius(RevealRadiusView object) {
            return object.getRevealRadius();
        }
    }
}
