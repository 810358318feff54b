/*
 * Draws a small loading ring: a light grey circle as the track and a white arc that grows and then
 * chases its own start for one second, after which a registered listener is told that loading
 * finished. startAnimation drives startAngle and sweepAngle, and onDraw turns them into arcPath on
 * each frame. When waveMode is STATE_WAVE, a wave shape sized from the content area that onMeasure
 * computes is clipped into the arc. The class also holds the colours shared by the other views in
 * this package.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CircleLoadView extends View {

    /**
     * AggregaView and InterstView read these shared colour constants.
     */
    public static final int COLOR_PINK = Color.parseColor("#e6cad2");
    public static final int COLOR_GHOST_WHITE = Color.parseColor("#f8f8ff");
    public static final int COLOR_LIGHT_GRAY = Color.parseColor("#F2F2F2");
    public static final int COLOR_WHITE = Color.parseColor("#ffffff");

    float contentWidth;
    float contentHeight;
    float strokeWidth;

    RectF bounds = new RectF();

    Paint trackPaint;
    Paint progressPaint;

    Path arcPath;

    OnAnimationCompleteListener aniCompleteListener;


    @Nullable
    ValueAnimator animator;
    /**
     * Arc angles are in degrees and are zero or negative, so the arc runs counterclockwise.
     */
    int startAngle;
    int sweepAngle;

    Paint wavePaint;
    Path wavePath;
    float waveLevel;
    int waveCount;
    int waveOffset;
    /**
     * offsetY shifts all drawing down, and padding insets the content area on each side.
     */
    float offsetY = dp(4f);
    float padding = dp(5.3f);

    final int STATE_IDLE = 0;
    final int STATE_LOADING = 0;
    final int STATE_WAVE = 1;

    int waveMode = STATE_IDLE;

    final float waveLength = dp(20);
    final float waveHeight = dp(5);

    public CircleLoadView(@NonNull Context context) {
        this(context, null);
    }

    public CircleLoadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLoadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void initPaints() {
        setBackgroundColor(Color.TRANSPARENT);
        strokeWidth = dp(3);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(COLOR_LIGHT_GRAY);
        // The track is 0.6 dp thinner than the progress arc.
        trackPaint.setStrokeWidth(strokeWidth - dp(.6f));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(COLOR_GHOST_WHITE);
        progressPaint.setStrokeWidth(strokeWidth);

        arcPath = new Path();

        wavePath = new Path();

        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setStrokeWidth(strokeWidth);
        wavePaint.setColor(Color.BLUE);
        // SRC_ATOP keeps wave pixels only where something was already drawn.
        wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void startAnimation() {
        // Calls made while the ring is running are ignored.
        if (animator != null && animator.isRunning()) {
            return;
        }

        waveMode = STATE_IDLE;
        startAngle = 0;

        // Over 1000 ms the value goes from 0 to -495, and the sweep maps it onto 0 to -360; at -90
        // the sweep is (int)(-65.45) = -65 degrees.
        animator = ValueAnimator.ofInt(0, -495).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (int) animator.getAnimatedValue();
                sweepAngle = (int) (value * 1.f / 495 * 360);

                // the arc's start only begins to follow once the first 45 degrees have passed
                if (Math.abs(-value) >= 45) {
                    // The start trails the value by 45 degrees: at -90 it is -45, and at the final
                    // -495 it is -450 with a full -360 sweep.
                    startAngle = value + 45;
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This runs on every end, including the one that cancel causes in
                // onDetachedFromWindow.
                if (aniCompleteListener != null) {
                    aniCompleteListener.onComplete();
                }
                // Clearing animator makes isAnimating return false and lets the next
                // startAnimation run.
                animator = null;
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desired = (int) dp(30);
        int widthResolved = resolveSize(desired, widthMeasureSpec);
        int heightResolved = resolveSize(desired, heightMeasureSpec);
        setMeasuredDimension(widthResolved, heightResolved);

        int measuredWidth = MeasureSpec.getSize(widthResolved);
        int measuredHeight = MeasureSpec.getSize(heightResolved);

        // For a 30 dp square the content is 30 - 2 * 5.3 = 19.4 dp, and bounds are inset 8.3 dp on
        // each side.
        contentWidth = measuredWidth - (padding * 2f);
        contentHeight = measuredHeight - (padding * 2f);

        bounds.set(strokeWidth + padding, strokeWidth + padding,
                measuredWidth - padding - strokeWidth, measuredHeight - padding - strokeWidth);

        // For 19.4 dp of content, 19.4 / 20 + 1.5 = 2.47, which rounds to 2 waves.
        double waveCountD = (contentWidth / waveLength + 1.5);
        waveCount = (int) Math.round(waveCountD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Everything below is drawn 4 dp lower than the measured bounds.
        canvas.translate(0, offsetY);
        // Uses the shorter side. For the 30 dp square this is 19.4 / 2 - 3 = 6.7 dp, the same
        // radius as the arc.
        float shortSide = Math.min(contentWidth, contentHeight);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), shortSide / 2f - strokeWidth, trackPaint);

        arcPath.reset();
        arcPath.addArc(bounds, startAngle, sweepAngle);
        canvas.drawPath(arcPath, progressPaint);

        if (waveMode == STATE_WAVE) {
            // The clip confines the wave to the arc outline and stays in force for the rest of
            // this draw.
            canvas.clipPath(arcPath);
            canvas.drawPath(getmWavePath(), wavePaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private Path getmWavePath() {
        // Builds a closed shape: from the right edge at the water top, down to the bottom, across,
        // and up the left edge, then waveCount waves, each one crest and one trough spanning
        // waveLength and shifted by waveOffset. waveLevel 0 puts the water top at contentHeight.
        // The wave line itself runs at half the water-top height, with control points 60 px above
        // and below it.
        wavePath.reset();

        wavePath.moveTo(contentWidth, contentHeight - waveLevel * contentHeight);
        wavePath.lineTo(contentWidth, contentHeight);
        wavePath.lineTo(0, contentHeight);

        wavePath.lineTo(0, contentHeight - waveLevel * contentHeight);

        int halfWaveCount = (int) ((contentHeight - waveLevel * contentHeight) / 2);
        for (int i = 0; i < waveCount; i++) {
            wavePath.quadTo(-3 * waveLength / 4 + (i * waveLength) + waveOffset, halfWaveCount + 60, -waveLength / 2 + (i * waveLength) + waveOffset, halfWaveCount);
            wavePath.quadTo(-waveLength / 4 + (i * waveLength) + waveOffset, halfWaveCount - 60,(i * waveLength) + waveOffset, halfWaveCount);
        }
        wavePath.close();
        return wavePath;
    }

    public boolean isAnimating() {
        // This is true only between start and end, because animator is cleared when the animation
        // ends.
        return animator != null && animator.isRunning();
    }

    public static float dp(float dp) {
        // Unlike AggregaView.dp, this keeps the fraction.
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return displayMetrics.density * dp;
    }

    public void setAniComplete(OnAnimationCompleteListener listener) {
        this.aniCompleteListener = listener;
    }

}
