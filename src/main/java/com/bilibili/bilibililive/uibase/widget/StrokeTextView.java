/*
 * Draws text twice to give it an outline: first with the paint in stroke mode, the outer colour
 * and the configured stroke width, then in fill mode with the inner colour on top. Colours and
 * stroke size come from styled attributes, defaulting to the paint's current colour and to 0. A
 * stroke size of zero or less falls back to plain TextView drawing. When a stroke is drawn, the
 * measured width grows by three stroke widths to make room for the outline.
 */
package com.bilibili.bilibililive.uibase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import resources.ResourceIds.Styleable;

public class StrokeTextView extends AppCompatTextView {

    private TextPaint textPaint;

    private int innerColor;
    private int outerColor;
    private int strokeSize;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor the attributes are not read, so textPaint stays null and strokeSize
        // 0, which keeps onDraw on the plain path.
        if (isInEditMode()) {
            return;
        }

        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.StrokeTextView);
        try {
            // This is the view's own paint, so style changes made to it in onDraw affect what
            // super.onDraw renders.
            textPaint = getPaint();
            int defaultColor = textPaint.getColor();
            innerColor = array.getColor(Styleable.StrokeTextView_innerColor, defaultColor);
            outerColor = array.getColor(Styleable.StrokeTextView_outerColor, defaultColor);
            strokeSize = array.getDimensionPixelSize(Styleable.StrokeTextView_strokeSize, 0);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // fails.
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (strokeSize > 0) {
            // For example, strokeSize 2 adds 6 px of width; height is left as measured.
            setMeasuredDimension(getMeasuredWidth() + strokeSize * 3, getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeSize <= 0) {
            super.onDraw(canvas);
            return;
        }
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        // setTextColor sets the colour the next super.onDraw pass uses; the stroke width is set
        // before the outline pass.
        setTextColor(outerColor);
        textPaint.setStrokeWidth(strokeSize);
        super.onDraw(canvas);
        // The fill pass comes second so the inner colour covers the inside of the outline; the
        // paint stays in FILL with innerColor afterwards.
        textPaint.setStyle(Paint.Style.FILL);
        setTextColor(innerColor);
        super.onDraw(canvas);
    }

    /**
     * These setters only store the value; nothing here triggers a redraw or remeasure.
     */
    public void setInnerColor(int innerColor) {
        this.innerColor = innerColor;
    }

    public void setOuterColor(int outerColor) {
        this.outerColor = outerColor;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }
}
