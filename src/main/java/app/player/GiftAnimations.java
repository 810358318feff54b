/*
 * Builds the property animations for a gift or award popup: a grow-and-fade appearance, an
 * overshooting bounce, a short press pulse, a fade-out, and a fly-away in which a view shrinks,
 * fades and travels along a curve. Each factory except pulse returns an unstarted animator or set,
 * so callers decide when to start, chain or delay them. The fly-away path runs through fly, which
 * uses computeControlPoints and QuadBezierEvaluator to place the view on each frame. At the end
 * fly removes the view from its parent layout, so that view cannot be reused afterwards.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class GiftAnimations {

    /**
     * Evaluator for ValueAnimator.ofObject that moves a PointF along a quadratic Bezier curve bent
     * toward one fixed control point.
     */
    public static class QuadBezierEvaluator implements TypeEvaluator {

        private PointF controlPoint;

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (PointF) startValue, (PointF) endValue);
        }

        public QuadBezierEvaluator(PointF controlPoint) {
            this.controlPoint = controlPoint;
        }

        /**
         * Computes (1-t)^2*start + 2t(1-t)*control + t^2*end on each axis and truncates the result
         * to a whole number. At t=0 it gives the start and at t=1 the end. Example: start
         * (100,200), control (200,500), end (300,600) and t=0.5 give x = 0.25*100 + 0.5*200 +
         * 0.25*300 = 200 and y = 0.25*200 + 0.5*500 + 0.25*600 = 450.
         */
        public PointF interpolate(float fraction, PointF startValue, PointF endValue) {
            int x = (int) ((1 - fraction) * (1 - fraction) * startValue.x + 2 * fraction * (1 - fraction) * controlPoint.x + fraction * fraction * endValue.x);
            int y = (int) ((1 - fraction) * (1 - fraction) * startValue.y + 2 * fraction * (1 - fraction) * controlPoint.y + fraction * fraction * endValue.y);
            return new PointF(x, y);
        }

    }

    /**
     * Evaluator for a cubic Bezier path with two fixed control points; unlike the quadratic one it
     * keeps fractional coordinates.
     */
    public static class CubicBezierEvaluator implements TypeEvaluator {

        private PointF controlPoint1, controlPoint2;

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (PointF) startValue, (PointF) endValue);
        }

        public CubicBezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
            this.controlPoint1 = controlPoint1;
            this.controlPoint2 = controlPoint2;
        }

        /**
         * Evaluates (1-t)^3*start + 3t(1-t)^2*c1 + 3t^2(1-t)*c2 + t^3*end on each axis. At t=0.5
         * the weights are 0.125, 0.375, 0.375 and 0.125, so the midpoint leans equally on both
         * control points.
         */
        public PointF interpolate(float fraction, PointF startValue, PointF endValue) {
            PointF point = new PointF();
            point.x = startValue.x * (1 - fraction) * (1 - fraction) * (1 - fraction)
                    + 3 * controlPoint1.x * fraction * (1 - fraction) * (1 - fraction)
                    + 3 * controlPoint2.x * fraction * fraction * (1 - fraction)
                    + endValue.x * fraction * fraction * fraction;

            point.y = startValue.y * (1 - fraction) * (1 - fraction) * (1 - fraction)
                    + 3 * controlPoint1.y * fraction * (1 - fraction) * (1 - fraction)
                    + 3 * controlPoint2.y * fraction * fraction * (1 - fraction)
                    + endValue.y * fraction * fraction * fraction;
            return point;
        }

    }

    /**
     * Starts a 400 ms press effect immediately: the view shrinks to 80% on both axes over 200 ms,
     * then returns to full size over another 200 ms, and both halves decelerate.
     */
    public static void pulse(View sourceView) {
        AnimatorSet pulseIn = new AnimatorSet();
        ObjectAnimator inX = ObjectAnimator.ofFloat(sourceView, View.SCALE_X, 1f, 0.8f);
        ObjectAnimator inY = ObjectAnimator.ofFloat(sourceView, View.SCALE_Y, 1f, 0.8f);
        pulseIn.setDuration(200);
        pulseIn.setInterpolator(new DecelerateInterpolator());
        pulseIn.play(inX).with(inY);

        AnimatorSet pulseOut = new AnimatorSet();
        ObjectAnimator outX = ObjectAnimator.ofFloat(sourceView, View.SCALE_X, 0.8f, 1f);
        ObjectAnimator outY = ObjectAnimator.ofFloat(sourceView, View.SCALE_Y, 0.8f, 1f);
        pulseOut.setDuration(200);
        pulseOut.setInterpolator(new DecelerateInterpolator());
        pulseOut.play(outX).with(outY);

        AnimatorSet pulseSet = new AnimatorSet();
        pulseSet.playSequentially(pulseIn, pulseOut);
        pulseSet.start();

    }

    /**
     * Returns an unstarted 500 ms fade from opaque to transparent; when it ends the view stays in
     * the layout at alpha 0.
     */
    public static ObjectAnimator fadeOut(View view) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        fade.setDuration(500);
        return fade;
    }

    /**
     * Returns an unstarted 1200 ms sequence: the background grows from nothing to full size over
     * 400 ms, and only after that do both text views fade in together over 800 ms. The start
     * values are 0, so the views are invisible from the first frame.
     */
    public static AnimatorSet playAppear(View backgroundView, View texView, View tipsView) {
        AnimatorSet sizeAnimatorSet = new AnimatorSet();
        ObjectAnimator inX = ObjectAnimator.ofFloat(backgroundView, View.SCALE_X, 0f, 1f);
        ObjectAnimator inY = ObjectAnimator.ofFloat(backgroundView, View.SCALE_Y, 0f, 1f);
        sizeAnimatorSet.setDuration(400);
        sizeAnimatorSet.setInterpolator(new DecelerateInterpolator());
        sizeAnimatorSet.play(inX).with(inY);

        ObjectAnimator texAppear = ObjectAnimator.ofFloat(texView, View.ALPHA, 0f, 1f);
        texAppear.setDuration(800);
        texAppear.setInterpolator(new DecelerateInterpolator());


        ObjectAnimator tipsAppear = ObjectAnimator.ofFloat(tipsView, View.ALPHA, 0f, 1f);
        tipsAppear.setDuration(800);
        tipsAppear.setInterpolator(new DecelerateInterpolator());

        AnimatorSet alphaSet = new AnimatorSet();
        alphaSet.playTogether(texAppear, tipsAppear);

        AnimatorSet appearSet = new AnimatorSet();
        appearSet.playSequentially(sizeAnimatorSet, alphaSet);
        return appearSet;
    }

    /**
     * Returns an unstarted 3000 ms sequence: the view grows from 0 to 150% scale in 500 ms, then
     * settles back to 100% in 500 ms. After that, a 2000 ms animator bound to no view keeps the
     * final state, so listeners on the set fire only after the pause.
     */
    public static AnimatorSet playBounce(View imageView) {
        AnimatorSet sizeAnimatorSet = new AnimatorSet();
        ObjectAnimator inX = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0f, 1.5f);
        ObjectAnimator inY = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0f, 1.5f);
        sizeAnimatorSet.setDuration(500);
        sizeAnimatorSet.setInterpolator(new DecelerateInterpolator());
        sizeAnimatorSet.play(inX).with(inY);

        AnimatorSet sizeAnimatorSet2 = new AnimatorSet();
        ObjectAnimator outX = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1.5f, 1f);
        ObjectAnimator outY = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1.5f, 1f);
        sizeAnimatorSet2.setDuration(500);
        sizeAnimatorSet2.setInterpolator(new DecelerateInterpolator());
        sizeAnimatorSet2.play(outX).with(outY);

        // idle pause at the end of the sequence
        ValueAnimator delayAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        delayAnimator.setDuration(2000);

        AnimatorSet appearSet = new AnimatorSet();
        appearSet.playSequentially(sizeAnimatorSet, sizeAnimatorSet2, delayAnimator);
        return appearSet;
    }

    /**
     * Returns an unstarted 800 ms set that runs three parts at once: all three views fade from 1
     * to 0, the background shrinks to 20%, and the background flies from sPos to ePos. Each array
     * holds x at index 0 and y at index 1, in the coordinates that setX and setY use inside
     * contentLayout.
     */
    public static AnimatorSet playFlyAway(View backgroundView, View tipsView, View texView, ViewGroup contentLayout,
                                          int[] sPos, int[] ePos) {
        // One ValueAnimator drives the alpha of all three views, so they stay exactly in step.
        ValueAnimator alphAnimator = ValueAnimator.ofFloat(1f, 0f);
        alphAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            backgroundView.setAlpha(value);
            tipsView.setAlpha(value);
            texView.setAlpha(value);
        });
        alphAnimator.setDuration(800);

        AnimatorSet sizeAnimatorSet = new AnimatorSet();
        ObjectAnimator inX = ObjectAnimator.ofFloat(backgroundView, View.SCALE_X, 1f, 0.2f);
        ObjectAnimator inY = ObjectAnimator.ofFloat(backgroundView, View.SCALE_Y, 1f, 0.2f);
        sizeAnimatorSet.setDuration(800);
        sizeAnimatorSet.setInterpolator(new DecelerateInterpolator());
        sizeAnimatorSet.play(inX).with(inY);

        ValueAnimator flyAnimator = fly(sPos, ePos, backgroundView, contentLayout);
        AnimatorSet flySet = new AnimatorSet();
        flySet.playTogether(alphAnimator, flyAnimator, sizeAnimatorSet);
        return flySet;
    }


    /**
     * The middle computed point becomes the evaluator's control point and the outer two become the
     * start and end. The linear interpolator leaves the pace along the curve to the Bezier formula
     * alone.
     */
    private static ValueAnimator fly(int[] sPos, int[] ePos, View backgroundView, ViewGroup contentLayout) {
        PointF[] pointFS = computeControlPoints(sPos, ePos);
        ValueAnimator giftAnimator = ValueAnimator.ofObject(new GiftAnimations.QuadBezierEvaluator(pointFS[1]), pointFS[0], pointFS[2]);
        giftAnimator.addUpdateListener(animation -> {
            PointF point = (PointF) animation.getAnimatedValue();
            backgroundView.setX(point.x);
            backgroundView.setY(point.y);
            // Each frame moves the background to the curve point and asks the container to redraw;
            // postInvalidate may be called from any thread.
            contentLayout.postInvalidate();
        });
        giftAnimator.setTarget(backgroundView);
        giftAnimator.setDuration(800);
        giftAnimator.setInterpolator(new LinearInterpolator());
        // onAnimationEnd also fires after a cancel. In both cases the background is detached from
        // contentLayout.
        giftAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LiveLog.logInfo("gift_panel", () -> "2");
                contentLayout.removeView(backgroundView);
            }
        });

        return giftAnimator;
    }

    /**
     * Returns the start, control and end points. The control point is the integer midpoint of the
     * two positions moved 100 further down, since y grows downward. Example: sPos (100,200) and
     * ePos (300,600) give control (200,500), so the path sags below the straight line. Odd sums
     * truncate: (101+200)/2 = 150.
     */
    private static PointF[] computeControlPoints(int[] sPos, int[] ePos) {
        PointF[] pointFS = new PointF[3];
        pointFS[0] = new PointF();
        pointFS[0].x = sPos[0];
        pointFS[0].y = sPos[1];
        pointFS[1] = new PointF();
        pointFS[1].x = ((sPos[0] + ePos[0]) / 2);
        pointFS[1].y = ((sPos[1] + ePos[1]) / 2) + 100;
        pointFS[2] = new PointF();
        pointFS[2].x = ePos[0];
        pointFS[2].y = ePos[1];
        return pointFS;
    }
}
