/*
 * Computes a start delay for each view in a slide transition, based on where the view sits. The
 * delay grows with the view's distance from the root's edge opposite the gravity, plus its
 * cross-axis offset from the epicenter. That sum is divided by the root's size along the slide
 * axis. START and END resolve against layout direction when measuring.
 */
package app.player;

import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class SlideTransition extends VisibilityBase {
    private float distanceScale = 3f;

    private int gravity = Gravity.BOTTOM;

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * 计算出动画开始时的延迟时间
     */
    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition2 transition,
                              TransitionValues startValues, TransitionValues endValues) {
        // With neither state there is no view to place, so there is no delay.
        if (startValues == null && endValues == null) {
            return 0;
        }
        Rect epicenter = transition.getEpicenter();
        final long duration = transition.getDuration();
        int direction = 1;
        TransitionValues values = endValues;
        // A disappearing view, with no end values or visible at the start, uses its start values
        // and a negative direction.
        if (endValues == null || getViewVisibility(startValues) == View.VISIBLE) {
            direction = -1;
            values = startValues;
        }
        int viewPosX = getViewX(values);
        int viewPosY = getViewY(values);
        int[] loc = new int[2];
        sceneRoot.getLocationOnScreen(loc);
        // Root bounds in screen coordinates, including the root's translation.
        int left = loc[0] + Math.round(sceneRoot.getTranslationX());
        int top = loc[1] + Math.round(sceneRoot.getTranslationY());
        int right = left + sceneRoot.getWidth();
        int bottom = top + sceneRoot.getHeight();
        int epicenterX;
        int epicenterY;
        if (epicenter != null) {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
        } else {
            // Without an epicenter, the center of the root is used.
            epicenterX = (left + right) / 2;
            epicenterY = (top + bottom) / 2;
        }
        float fraction = (float) calculateSlideDistance(sceneRoot, viewPosX, viewPosY,
                epicenterX, epicenterY, left, top, right, bottom) / getSlideDimension(sceneRoot);
        // Example: duration 300, distanceScale 3 and distance 540 over height 1080 give 300/3*0.5
        // = 50, or -50 when disappearing. A negative duration is treated as 300.
        return Math.round(direction * (duration < 0 ? 300 : duration) / distanceScale * fraction);
    }

    /**
     * 根据重心及边框，计算出滑动距离
     */
    private int calculateSlideDistance(View view, int viewPosX, int viewPosY,
                                       int epicenterX, int epicenterY, int left, int top, int right, int bottom) {
        int calculatedGravity;
        if (gravity == Gravity.START) {
            calculatedGravity = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL
                    ? Gravity.RIGHT : Gravity.LEFT;
        } else if (gravity == Gravity.END) {
            calculatedGravity = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL
                    ? Gravity.LEFT : Gravity.RIGHT;
        } else {
            calculatedGravity = gravity;
        }
        switch (calculatedGravity) {
            case Gravity.LEFT:
                // Sliding from the left measures from the right edge, plus the vertical distance
                // from the epicenter. The other three cases mirror this. Unknown gravities yield
                // 0.
                return right - viewPosX + Math.abs(epicenterY - viewPosY);
            case Gravity.TOP:
                return bottom - viewPosY + Math.abs(epicenterX - viewPosX);
            case Gravity.RIGHT:

                return viewPosX - left + Math.abs(epicenterY - viewPosY);
            case Gravity.BOTTOM:
                return viewPosY - top + Math.abs(epicenterX - viewPosX);
        }
        return 0;
    }

    private int getSlideDimension(ViewGroup sceneRoot) {
        // Uses the raw gravity, so START and END map to width without resolving layout direction.
        switch (gravity) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
            case Gravity.START:
            case Gravity.END:
                return sceneRoot.getWidth();
            case Gravity.TOP:
            case Gravity.BOTTOM:
            default:
                return sceneRoot.getHeight();
        }
    }
}
