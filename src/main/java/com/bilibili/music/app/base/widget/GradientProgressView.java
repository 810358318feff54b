/*
 * Draws a horizontal progress bar as one thick, round-capped line whose colour fades from a dark
 * start colour to a light end colour. onMeasure sizes the stroke and builds the gradient,
 * setProgress stores a fraction and schedules a redraw, and onDraw stretches the gradient over
 * only the filled length.
 */
package com.bilibili.music.app.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class GradientProgressView extends View {
    /**
     * Measured size, cached in onMeasure and used by onDraw.
     */
    private int viewHeight;
    private int viewWidth;
    private Paint paint;
    private int centerY;
    private LinearGradient gradient;
    private int startColor;
    private int endColor;
    private float progress;
    private Matrix matrix;

    public GradientProgressView(Context context) {
        this(context, null);
    }

    public GradientProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        startColor = Color.parseColor("#FA333333");
        endColor = Color.parseColor("#f8f8ff");
        matrix = new Matrix();
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The stroke is as thick as the view and is drawn along centerY, so the line fills the
        // view vertically; the round caps reach half a height past each end.
        paint.setStrokeWidth(getMeasuredHeight());
        centerY = viewHeight / 2;
        // The gradient is built only on the first measure, so it keeps the first measured width.
        if (gradient == null) {
            gradient = new LinearGradient(0, 0, viewWidth, 0,
                    startColor, endColor, Shader.TileMode.MIRROR);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (gradient != null) {
            gradient.getLocalMatrix(matrix);
            // The local matrix just read back is reset, so each frame's scale starts from identity
            // and never builds on the previous one.
            matrix.reset();
            // Squeezes the full colour range into the drawn length. With width 200 and progress
            // 0.5, the line runs 0→100 and the gradient reaches endColor at 100.
            matrix.preScale(progress, 1f);
            gradient.setLocalMatrix(matrix);
            paint.setShader(gradient);
        }
        canvas.drawLine(0, centerY, viewWidth * progress, centerY, paint);
    }

    /**
     * progress is a fraction of the width, where 1 fills it. postInvalidate lets this be called
     * off the UI thread.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }
}
