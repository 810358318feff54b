/*
 * Contract for the parent of a view being revealed. It exposes a reveal radius, takes a RevealInfo
 * describing the centre, radii and child view, and receives start, end and cancel notifications.
 * RevealRadiusProperty lets ObjectAnimator drive the radius through the getter and setter. The
 * listener classes forward animator events to the Revealable, and the layer-type variants also
 * switch the view's layer type for the animation's duration.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.lang.ref.WeakReference;

public interface Revealable {
    /**
     * One shared instance, implicitly public static final as an interface field;
     * RevealAnimationHelper passes it to ObjectAnimator.ofFloat.
     */
    RevealRadiusProperty revealRadiusProperty = new RevealRadiusProperty();

    float getRevealRadius();

    void setRevealRadius(float radius);

    void setRevealInfo(RevealInfo revealInfo);

    void onRevealStart();

    void onRevealEnd();

    void onRevealCancel();

    /**
     * Snapshot of one reveal whose fields are all final. The view is held weakly, so getView
     * returns null once it has been collected.
     */
    public static class RevealInfo {
        public final int centerX;
        public final int centerY;
        public final float startRadius;
        public final float endRadius;
        public final WeakReference<View> viewRef;

        public RevealInfo(int centerX, int centerY, float startRadius, float endRadius, WeakReference<View> viewRef) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
            this.viewRef = viewRef;
        }

        public View getView() {
            return viewRef.get();
        }
    }

    /**
     * Exposes the radius as the "revealRadius" float property; get boxes the float and setValue
     * receives it unboxed through FloatProperty.set.
     */
    static class RevealRadiusProperty extends FloatProperty<Revealable> {

        public RevealRadiusProperty() {
            super("revealRadius");
        }

        @Override
        public void setValue(Revealable view, float radius) {
            view.setRevealRadius(radius);
        }

        @Override
        public Float get(Revealable view) {
            return view.getRevealRadius();
        }
    }

    /**
     * Forwards start, cancel and end to the Revealable while it is still reachable; repeat events
     * are not forwarded.
     */
    static class RevealAnimatorListener extends AnimatorListenerAdapter {
        WeakReference<Revealable> viewRef;

        RevealAnimatorListener(Revealable revealable) {
            viewRef = new WeakReference<>(revealable);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            final Revealable target = viewRef.get();
            if (target != null) {
                target.onRevealStart();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            final Revealable target = viewRef.get();
            if (target != null) {
                target.onRevealCancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            final Revealable target = viewRef.get();
            if (target != null) {
                target.onRevealEnd();
            }
        }
    }

    /**
     * Casts the Revealable to View, so the Revealable must be a View. The listener records the
     * layer type at construction, switches to a software layer at start and restores the recorded
     * type on end or cancel.
     */
    static class LayerTypeListener extends RevealAnimatorListener {
        int originalLayerType;
        int targetLayerType;

        LayerTypeListener(Revealable revealable) {
            super(revealable);
            // Captured when the listener is built rather than when the animation starts, so any
            // layer-type change made in between is replaced on restore.
            this.originalLayerType = ((View) revealable).getLayerType();
            this.targetLayerType = View.LAYER_TYPE_SOFTWARE;
        }

        /**
         * Switches the layer before onRevealStart is forwarded, so the Revealable's start handling
         * already sees the new layer type.
         */
        @Override
        public void onAnimationStart(Animator animation) {
            ((View)viewRef.get()).setLayerType(targetLayerType, null);
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            ((View)viewRef.get()).setLayerType(originalLayerType, null);
            super.onAnimationCancel(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ((View)viewRef.get()).setLayerType(originalLayerType, null);
            super.onAnimationEnd(animation);
        }
    }

    /**
     * Follows the same flow as LayerTypeListener but uses a hardware layer during the animation;
     * the constructor overrides targetLayerType after super has set it to software.
     */
    static class HardwareLayerListener extends LayerTypeListener {
        HardwareLayerListener(Revealable revealable) {
            super(revealable);
            targetLayerType = View.LAYER_TYPE_HARDWARE;
        }
    }
}
