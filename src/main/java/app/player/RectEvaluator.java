/*
 * Interpolates each edge of a Rect linearly for property animations. evaluate casts the untyped
 * start and end values and hands them to interpolate.
 */
package app.player;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

class RectEvaluator implements TypeEvaluator {

    private Rect reusableRect;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (Rect) startValue, (Rect) endValue);
    }

    public Rect interpolate(float fraction, Rect startRect, Rect endRect) {
        // Each edge is start + (int)(delta * fraction), truncated toward zero. Left 0 to 101 at
        // fraction 0.5 gives 50; left 1 to 0 at fraction 0.5 gives 1 + (int)(-0.5) = 1.
        final int left = startRect.left + (int)((endRect.left - startRect.left) * fraction);
        final int top = startRect.top + (int)((endRect.top - startRect.top) * fraction);
        final int right = startRect.right + (int)((endRect.right - startRect.right) * fraction);
        final int bottom = startRect.bottom + (int)((endRect.bottom - startRect.bottom) * fraction);
        // With no reusable rect held, each call returns a new Rect; otherwise that rect is
        // overwritten and returned.
        if (reusableRect == null) {
            return new Rect(left, top, right, bottom);
        } else {
            reusableRect.set(left, top, right, bottom);
        }
        return reusableRect;

    }

}
