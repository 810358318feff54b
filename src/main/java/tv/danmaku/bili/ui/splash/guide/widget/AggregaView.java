/*
 * Animates a set of dots in three chained stages: each dot moves from where it was added to an
 * evenly spaced point on a ring, the whole ring spins one turn, then every dot slides to the
 * ring's centre. Callers add dots with addDot, which keeps startDots, dots and orbitDots the same
 * length, then call startAnimation. Each stage's end listener clears the shared animator and
 * starts the next stage. The state field tells onDraw whether to rotate the canvas and tells
 * getRestPlayTime how much time is left. All ring geometry comes from bounds, which onMeasure
 * centres in the view.
 */
package tv.danmaku.bili.ui.splash.guide.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class AggregaView extends View {

    /**
     * Holds the mutable position, radius and visibility of one dot; the same type holds start,
     * current and target values.
     */
    public static class Particle {
        public float x;
        public float y;
        public float radius;
        public boolean visible;

        /**
         * Leaves visible false; ring targets are built this way, and they are never drawn.
         */
        public Particle(float startDotX, float startDotY, float dotRadius) {
            x = startDotX;
            y = startDotY;
            radius = dotRadius;
        }

        public Particle(float startDotX, float startDotY, float dotRadius, boolean visibility) {
            x = startDotX;
            y = startDotY;
            radius = dotRadius;
            visible = visibility;
        }
    }

    int width;

    int height;

    int strokeWidth;

    Paint fillPaint;

    Paint strokePaint;

    ValueAnimator animator;

    RectF bounds = new RectF();

    Path orbitPath = new Path();

    /**
     * startDots holds where each dot begins a stage, dots holds the positions onDraw paints, and
     * orbitDots holds the ring targets; index i is the same dot in all three lists.
     */
    List<Particle> startDots = new ArrayList<>();
    List<Particle> dots = new ArrayList<>();
    List<Particle> orbitDots = new ArrayList<>();

    /**
     * These stage flags are read by onDraw and getRestPlayTime; each stage sets its value as it
     * starts, and DONE is set when the last stage ends.
     */
    final int STATE_IDLE = 0;
    final int STATE_ROTATE = 1;
    final int STATE_CONVERGE = 2;
    final int STATE_DONE = 3;

    int state = STATE_IDLE;

    /**
     * Stage lengths are in milliseconds; getRestPlayTime repeats their sums as fixed numbers, so
     * changing one here means changing those too.
     */
    final long gatherDuration = 160;
    final long rotateDuration = 400;
    final long convergeDuration = 200;

    /**
     * Canvas rotation in whole degrees, 0 to 360, applied only while state is STATE_ROTATE.
     */
    float rotation = 0f;

    public final int ringRadius;
    public final int dotRadius;

    public AggregaView(@NonNull Context context) {
        this(context, null);
    }

    public AggregaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AggregaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // These are pixel sizes from dp, truncated; at density 3 the ring radius is 192 px and
        // each target dot is 24 px.
        ringRadius = dp(64);
        dotRadius = dp(8);
        initPaints();
    }

    /**
     * onDraw changes fillPaint's style and colour on every frame, so the style and colour set here
     * only last until the first draw.
     */
    public void initPaints() {
        strokeWidth = dp(1);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(CircleLoadView.COLOR_GHOST_WHITE);
        fillPaint.setStrokeWidth(strokeWidth);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(CircleLoadView.COLOR_GHOST_WHITE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public void startAnimation() {
        startGather();
    }

    private void startGather() {
        // Calls made while a stage is running are ignored. Each update moves dots[i] from
        // startDots[i] toward orbitDots[i] in both position and radius; at percent 0.5 a dot going
        // from (0,0) to a target at (100,40) sits at (50,20).
        if (animator != null && animator.isRunning()) {
            return;
        }
        state = STATE_IDLE;
        animator = ValueAnimator.ofFloat(0, 1.0f).setDuration(gatherDuration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float percent = (float) valueAnimator.getAnimatedValue();

                for (int i = 0; i < startDots.size(); i++) {
                    Particle start = startDots.get(i);
                    Particle end = orbitDots.get(i);
                    Particle particle = dots.get(i);

                    particle.x = (end.x - start.x) * percent + start.x;
                    particle.y = (end.y - start.y) * percent + start.y;

                    particle.radius = (end.radius - start.radius) * percent + start.radius;

                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing animator before the next stage lets that stage store its own animator.
                animator = null;
                startRotate();
            }
        });
        animator.start();
    }

    private void startRotate() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        state = STATE_ROTATE;

        // Makes one full turn at constant speed. onDraw rotates the canvas, not the dots, so the
        // dots keep their ring positions and 360 degrees brings them back to where the gather
        // ended.
        animator = ValueAnimator.ofInt(0, 360)
                .setDuration(rotateDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (int) animator.getAnimatedValue();
                rotation = value;
                invalidate();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                startConverge();
            }
        });
        animator.start();
    }

    private void startConverge() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        state = STATE_CONVERGE;

        // Copies the current positions into startDots so the converge starts from where the dots
        // are now; after this, startDots no longer holds the positions given to addDot, so a later
        // startAnimation gathers from the ring.
        for (int i = 0; i < startDots.size(); i++) {
            Particle from = startDots.get(i);
            Particle orbit = dots.get(i);
            from.x = orbit.x;
            from.y = orbit.y;
            from.radius = orbit.radius;
        }

        animator = ValueAnimator.ofFloat(0, 1f)
                .setDuration(convergeDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                for (int i = 0; i < startDots.size(); i++) {
                    Particle from = startDots.get(i);
                    Particle dot = dots.get(i);
                    // Only the position changes; each dot keeps its ring radius and ends on the
                    // centre of bounds.
                    dot.x = (bounds.centerX() - from.x) * value + from.x;
                    dot.y = (bounds.centerY() - from.y) * value + from.y;
                }
                invalidate();
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                // DONE is the only state set at an end rather than a start, and getRestPlayTime
                // returns 0 from here on.
                state = STATE_DONE;
            }
        });
        animator.start();
    }

    // Remaining duration in milliseconds of the whole sequence, seen from the current stage.
    public long getRestPlayTime() {
        // Each value is the full length of the stages still to come: 160 + 400 + 200 = 760 before
        // rotation, 400 + 200 = 600 during it. Time already spent inside a stage is not
        // subtracted, and IDLE also covers the time before startAnimation.
        long time = 0;
        switch (state) {
            case STATE_IDLE:
                time = 760;
                break;
            case STATE_ROTATE:
                time = 600;
                break;
            case STATE_CONVERGE:
                time = 200;
                break;
            case STATE_DONE:
                time = 0;
                break;
        }
        return time;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The view asks for 30 dp, but the ring uses ringRadius plus the stroke width around the
        // centre and can reach past that size.
        int desired = dp(30);
        int widthResolved = resolveSize(desired, widthMeasureSpec);
        int heightResolved = resolveSize(desired, heightMeasureSpec);
        setMeasuredDimension(widthResolved, heightResolved);

        width = MeasureSpec.getSize(widthResolved);
        height = MeasureSpec.getSize(heightResolved);

        float ring = ringRadius + strokeWidth;
        // Uses integer halves of width and height. For a 600 x 600 px view at density 3, ring =
        // 192 + 3 = 195, so bounds run from 105 to 495 on both axes.
        bounds.set(width / 2 - ring, height / 2 - ring, width / 2 + ring, height / 2 + ring);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (state == STATE_ROTATE) {
            // Rotating about the ring centre spins every dot together.
            canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
        }
        // Draws the ring outline in a transparent colour, then restores the fill style and dot
        // colour for the particles.
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(Color.TRANSPARENT);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), ringRadius, fillPaint);

        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(CircleLoadView.COLOR_GHOST_WHITE);
        for (Particle particle : dots) {
            // Only dots added as visible are painted; hidden ones still move with the others.
            if (particle.visible) {
                canvas.drawCircle(particle.x, particle.y, particle.radius, fillPaint);
            }
        }
    }

    public void addDot(float startDotX, float startDotY, float dotRadius, boolean visible) {
        // Stores two separate copies so the drawn dot can move while its start is kept, then
        // respreads every target around the ring.
        Particle start = new Particle(startDotX, startDotY, dotRadius, visible);
        startDots.add(start);

        Particle copy = new Particle(startDotX, startDotY, dotRadius, visible);
        dots.add(copy);
        recomputeOrbit();
    }

    public void addDot(Particle particle) {
        addDot(particle.x, particle.y, particle.radius, particle.visible);
    }

    // Spreads the target positions evenly along the ring.
    private void recomputeOrbit() {
        // Dots are placed at equal arc lengths, starting from angle 0, the right-hand point of
        // bounds; with four dots they land a quarter of the path length apart. Targets use bounds
        // from the latest onMeasure, and a later measure does not move them.
        orbitDots.clear();
        orbitPath.reset();
        orbitPath.addArc(bounds, 0, 360f);
        PathMeasure measure = new PathMeasure(orbitPath, false);
        int particleCount = startDots.size();
        for (int i = 0; i < particleCount; i++) {
            float distance = (measure.getLength() * i) / particleCount;
            float pos[] = {0f, 0f};
            measure.getPosTan(distance, pos, null);
            orbitDots.add(new Particle(pos[0], pos[1], dotRadius));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are removed first because cancel also ends the animator, and the end listener
        // would otherwise start the next stage on a detached view.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Truncates toward zero, so 1 dp at density 2.75 gives 2 px; it uses the system display
     * metrics, not the view's context.
     */
    public static int dp(int dp) {
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (displayMetrics.density * dp);
    }
}
