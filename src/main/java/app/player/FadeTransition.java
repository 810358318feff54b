/*
 * Fades views in and out as part of a Visibility-based transition. captureStartValues records each
 * view's transition alpha under a fixed key, and onAppear and onDisappear read it back as the
 * starting value. createFadeAnimator then builds an animator toward 1 or 0. While that animator
 * runs, LayerTypeListener may switch the view to a hardware layer and restore it afterwards. When
 * the whole transition ends, a one-shot listener resets the alpha.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.support.v4.view.u_2;
import android.view.View;
import android.view.ViewGroup;

/**
 * 用来处理显示间添加透明度变化的动画
 */

public class FadeTransition extends Visibility {

    private static final String PROPNAME_TRANSITION_ALPHA = "android:fade:transitionAlpha";

    public FadeTransition(int type) {
        super();
        // type is passed straight to setMode of the parent Visibility class.
        setMode(type);
    }

    public FadeTransition(){
        super();
    }

    @Override
    public void captureStartValues(@NonNull TransitionValues transitionValues) {
        super.captureStartValues(transitionValues);
        transitionValues.values.put(PROPNAME_TRANSITION_ALPHA,ViewAlphaUtils.getTransitionAlpha(transitionValues.view));
    }

    private Animator createFadeAnimator(final View view,float startAlpha,float endAlpha) {
        ObjectAnimator fadeAnim = null;
        // When the start and end values are equal, null is returned and this view gets no
        // animation.
        if (startAlpha != endAlpha) {
            // The start alpha is applied before the animator is created, so the first frame
            // already shows the starting value.
            ViewAlphaUtils.setTransitionAlpha(view,startAlpha);
            fadeAnim = ObjectAnimator.ofFloat(view,ViewAlphaUtils.TRANSITION_ALPHA,endAlpha);
            fadeAnim.addListener(new LayerTypeListener(view));
            // When the transition ends, alpha is reset to 1 and the saved non-transition alpha
            // is cleared. The listener then removes itself, so this runs only once.
            addListener(new TransitionListenerAdapter(){
                @Override
                public void onTransitionEnd(@NonNull Transition2 transition) {
                    ViewAlphaUtils.setTransitionAlpha(view, 1f);
                    ViewAlphaUtils.clearNonTransitionAlpha(view);
                    transition.removeListener(this);
                }
            });
        }
        return fadeAnim;
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        float startAlpha = getStartAlpha(startValues,0f);
        // A captured alpha of 1 would make the fade-in do nothing, so it is forced to 0. A fully
        // visible view therefore restarts from transparent.
        if (startAlpha == 1f) {
            startAlpha = 0f;
        }
        return createFadeAnimator(view, startAlpha, 1f);
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        // The view's own alpha is saved before fading out. The listener added in
        // createFadeAnimator clears it once the transition ends.
        ViewAlphaUtils.saveNonTransitionAlpha(view);
        // Fade-out starts from the captured alpha, or 1 if none was captured, and goes to 0.
        return createFadeAnimator(view, getStartAlpha(startValues, 1), 0);
    }

    private static float getStartAlpha(TransitionValues transitionValues, float fallbackValue) {
        if (transitionValues != null) {
            Float startAlpha = (Float) transitionValues.values.get(PROPNAME_TRANSITION_ALPHA);
            if (startAlpha != null) {
                return startAlpha;
            }
        }
        return fallbackValue;
    }

    private static class LayerTypeListener extends AnimatorListenerAdapter{

        private final View view;

        private boolean layerTypeChanged = false;

        LayerTypeListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Switches to a hardware layer only when u_2.y(view) holds and the view had no layer.
            // The flag records this so the end handler restores only what it changed.
            if (u_2.y(view) && view.getLayerType() == View.LAYER_TYPE_NONE) {
                layerTypeChanged = true;
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Alpha is reset to 1 at the end of each run, whether the view faded in or out.
            ViewAlphaUtils.setTransitionAlpha(view,1f);
            if (layerTypeChanged) {
                view.setLayerType(View.LAYER_TYPE_NONE,null);
            }
        }
    }
}
