/*
 * Lets any object with a reveal radius be animated through one shared Property. The interface
 * constant revealRadiusProperty sends animator writes to setRevealRadius and reads to
 * getRevealRadius. RevealInfo holds a reveal centre and a weak reference to its view.
 */
package app.player;

import android.view.View;

import java.lang.ref.WeakReference;

public interface RevealAnimatable {

    public final RevealRadiusProperty revealRadiusProperty = new RevealRadiusProperty();

    public void setRevealRadius(float radius);

    public float getRevealRadius();

    public static class RevealInfo {

        public int centerX;
        public int centerY;
        public WeakReference<View> viewRef;

        /**
         * Returns null once the view has been garbage-collected. viewRef itself must be set before
         * this is called.
         */
        public View getView() {
            return viewRef.get();
        }
    }

    public static class RevealRadiusProperty extends TypedFloatProperty<RevealAnimatable> {
        public RevealRadiusProperty() {
            super("revealRadius");
        }

        @Override
        public void setFloatValue(RevealAnimatable object, float value) {
            // TypedFloatProperty.set unboxes the animator's Float value and ends up here.
            applyRadius(object, value);
        }

        @Override
        public Float get(RevealAnimatable object) {
            return (Float) readRadius(object);
        }

        public void applyRadius(RevealAnimatable view, float radius) {
            view.setRevealRadius(radius);
        }

        public Float readRadius(RevealAnimatable view) {
            return view.getRevealRadius();
        }
    }
}
