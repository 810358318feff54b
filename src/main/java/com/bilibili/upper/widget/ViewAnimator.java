/*
 * Animates four views between a shown state and a hidden state. Each public animation method
 * starts eight independent ObjectAnimators, each beginning at the view's current rotation,
 * translation or alpha. The first and third views rotate and slide, while the second and fourth
 * slide and fade. The views come from a ViewAnimatorBuilder through the package-private
 * constructor, and initDistance must run before hiding or the slide distance stays 0.
 */
package com.bilibili.upper.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import app.player.ScreenUtils3;

public class ViewAnimator {

    /**
     * Slide offset in pixels: 15 dp converted by initDistance, and 0 until then.
     */
    private int distance;

    private View firstView;
    private View secondView;
    private View thirdView;
    private View fourthView;

    /**
     * All four views must be set on the builder, since each animation method reads properties from
     * every view.
     */
    ViewAnimator(ViewAnimatorBuilder builder) {
        this.firstView = builder.firstView;
        this.secondView = builder.secondView;
        this.thirdView = builder.thirdView;
        this.fourthView = builder.fourthView;
    }

    public void initDistance(Context context) {
        this.distance = ScreenUtils3.dpToPx(context, 15.0F);
    }

    public void hideViews() {
        // Rotation -90 turns counterclockwise, and a positive translation moves each view right by
        // distance.
        ObjectAnimator.ofFloat(firstView, View.ROTATION, firstView.getRotation(), -90f).start();
        ObjectAnimator.ofFloat(firstView, View.TRANSLATION_X, firstView.getTranslationX(), distance).start();
        ObjectAnimator.ofFloat(secondView, View.TRANSLATION_X, secondView.getTranslationX(), distance).start();
        ObjectAnimator.ofFloat(secondView, View.ALPHA, secondView.getAlpha(), 0f).start();

        ObjectAnimator.ofFloat(thirdView, View.ROTATION, thirdView.getRotation(), -90f).start();
        ObjectAnimator.ofFloat(thirdView, View.TRANSLATION_X, thirdView.getTranslationX(), distance).start();
        ObjectAnimator.ofFloat(fourthView, View.TRANSLATION_X, fourthView.getTranslationX(), distance).start();
        ObjectAnimator.ofFloat(fourthView, View.ALPHA, fourthView.getAlpha(), 0f).start();
    }

    public void hideViewsReversed() {
        // Same as hideViews, except the first and third views rotate clockwise to +90 instead of
        // -90.
        ObjectAnimator.ofFloat(firstView, View.ROTATION, firstView.getRotation(), 90f).start();
        ObjectAnimator.ofFloat(firstView, View.TRANSLATION_X, firstView.getTranslationX(), distance).start();
        ObjectAnimator.ofFloat(secondView, View.TRANSLATION_X, secondView.getTranslationX(), distance).start();
        ObjectAnimator.ofFloat(secondView, View.ALPHA, secondView.getAlpha(), 0f).start();

        ObjectAnimator.ofFloat(thirdView, View.ROTATION, thirdView.getRotation(), 90f).start();
        ObjectAnimator.ofFloat(thirdView, View.TRANSLATION_X, thirdView.getTranslationX(), distance).start();
        ObjectAnimator.ofFloat(fourthView, View.TRANSLATION_X, fourthView.getTranslationX(), distance).start();
        ObjectAnimator.ofFloat(fourthView, View.ALPHA, fourthView.getAlpha(), 0f).start();
    }

    public void showViews() {
        // Returns every animated property to its default: rotation 0, translation 0 and alpha 1.
        ObjectAnimator.ofFloat(firstView, View.ROTATION, firstView.getRotation(), 0f).start();
        ObjectAnimator.ofFloat(firstView, View.TRANSLATION_X, firstView.getTranslationX(), 0).start();
        ObjectAnimator.ofFloat(secondView, View.TRANSLATION_X, secondView.getTranslationX(), 0).start();
        ObjectAnimator.ofFloat(secondView, View.ALPHA, secondView.getAlpha(), 1f).start();

        ObjectAnimator.ofFloat(thirdView, View.ROTATION, thirdView.getRotation(), 0f).start();
        ObjectAnimator.ofFloat(thirdView, View.TRANSLATION_X, thirdView.getTranslationX(), 0).start();
        ObjectAnimator.ofFloat(fourthView, View.TRANSLATION_X, fourthView.getTranslationX(), 0).start();
        ObjectAnimator.ofFloat(fourthView, View.ALPHA, fourthView.getAlpha(), 1f).start();
    }

    /**
     * Collects the four views. Setters return the builder for chaining and may be called in any
     * order or repeated, with the last value winning.
     */
    public static class ViewAnimatorBuilder {
        private View firstView;
        private View secondView;
        private View thirdView;
        private View fourthView;

        public ViewAnimatorBuilder setFirstView(View firstView) {
            this.firstView = firstView;
            return this;
        }

        public ViewAnimatorBuilder setSecondView(View secondView) {
            this.secondView = secondView;
            return this;
        }

        public ViewAnimatorBuilder setThirdView(View thirdView) {
            this.thirdView = thirdView;
            return this;
        }

        public ViewAnimatorBuilder setFourthView(View fourthView) {
            this.fourthView = fourthView;
            return this;
        }
    }

}
