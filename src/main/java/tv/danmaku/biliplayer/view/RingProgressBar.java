package tv.danmaku.biliplayer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills with the progress (of max), from the top, clockwise or counter-clockwise.
 * start() fills it from its progress to max over a second and a half, telling the listener each
 * step; stop() ends that and empties it.
 */
public class RingProgressBar extends View {
    /** Hears each step of the fill; progress == max when it is full. */
    public interface ProgressListener {
        void onProgress(int progress, int max);
    }

    private ProgressListener listener;
    private ValueAnimator fill;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;
    private boolean clockwise = true;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFB7299);
        paint.setStrokeWidth(dpToPx(2));
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
        invalidate();
    }

    public void setRingWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setOnProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void start() {
        int from = progress;
        stop();
        progress = from;
        fill = ValueAnimator.ofInt(progress, max);
        fill.setDuration(1500L * (max - progress) / max);
        fill.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
                if (listener != null) {
                    listener.onProgress(progress, max);
                }
            }
        });
        fill.start();
    }

    public boolean isRunning() {
        return fill != null && fill.isRunning();
    }

    /** Ends a running fill and empties the ring. */
    public void stop() {
        if (fill != null) {
            ValueAnimator running = fill;
            fill = null;
            running.cancel();
        }
        setProgress(0);
    }

    public void reset() {
        stop();
    }

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float sweep = 360f * progress / max;
        canvas.drawArc(bounds, -90, clockwise ? sweep : -sweep, false, paint);
    }
}
