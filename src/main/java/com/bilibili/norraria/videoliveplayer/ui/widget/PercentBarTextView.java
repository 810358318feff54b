package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A medal's intimacy: the text over a bar filled to current / max in the medal's colour. */
public class PercentBarTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percent;

    public PercentBarTextView(Context context) {
        this(context, null);
    }

    public PercentBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFB7299);
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** A max of 0 or less shows an empty bar. */
    public void setProgress(float current, float max) {
        percent = max <= 0 ? 0 : Math.max(0, Math.min(1, current / max));
        invalidate();
    }

    /** The same with whole numbers (Kotlin callers don't widen them). */
    public void setProgress(int current, int max) {
        setProgress((float) current, (float) max);
    }

    /** Fills the bar to the given share (0 to 1), as the max level's full bar. */
    public void setDrawRatio(float ratio) {
        percent = Math.max(0, Math.min(1, ratio));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * percent, getHeight(), paint);
        super.onDraw(canvas);
    }
}
