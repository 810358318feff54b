/*
 * Draws a selection frame over its bounds: an optional half-transparent white outline around the
 * whole view, then eight opaque white strokes that form L-shaped brackets at the four corners.
 * Sizes are converted from dp once in the constructor, giving a 2 dp outline, 4 dp bracket
 * thickness and 16 dp bracket arm length. One Paint is reconfigured for each phase on every draw,
 * so each phase must set all the properties it relies on.
 */
package com.bilibili.studio.videoeditor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import app.player.ScreenUtils3;

public class PictureEdgeView extends View {

    private Paint paint;

    //边框线宽
    private int borderWidth ;
    //边框角线宽
    private int strokeWidth;
    //边框角线头长
    private int cornerLength;
    private boolean drawEdgeLine = true;

    public PictureEdgeView(Context context) {
        this(context, null);
    }

    public PictureEdgeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureEdgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = ScreenUtils3.dpToPx(context,4.0F);
        cornerLength = ScreenUtils3.dpToPx(context,16.0F);
        borderWidth = ScreenUtils3.dpToPx(context,2.0F);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
    }

    public void setDrawEdgeLine(boolean drawEdgeLine) {
        // Takes effect on the next draw; this setter does not request one.
        this.drawEdgeLine = drawEdgeLine;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(Color.WHITE);
        // setColor replaces the alpha with the color's own, so the alpha of 128, about half
        // opacity, has to be set after it.
        paint.setAlpha(128);
        paint.setStyle(Paint.Style.STROKE);
        if (drawEdgeLine) {
            // The stroke is centred on the rectangle's edges, so half of the outline width falls
            // outside the view's bounds and may be clipped.
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
        }
        paint.setStrokeWidth(strokeWidth);
        // Lines are drawn with the stroke width whatever the style, so FILL does not change how
        // the brackets look.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        //四条横线
        canvas.drawLine(0,0,cornerLength,0,paint);
        // For a 200 px wide view at 3 pixels per dp, the arm is 48 px and this line runs from x
        // 152 to x 200.
        canvas.drawLine(getMeasuredWidth()-cornerLength,0,getMeasuredWidth(),0,paint);
        canvas.drawLine(0,getMeasuredHeight(),cornerLength,getMeasuredHeight(),paint);
        canvas.drawLine(getMeasuredWidth()-cornerLength,getMeasuredHeight(),getMeasuredWidth(),getMeasuredHeight(),paint);
        //四条竖线
        canvas.drawLine(0,0,0,cornerLength,paint);
        canvas.drawLine(getMeasuredWidth(),0,getMeasuredWidth(),cornerLength,paint);
        canvas.drawLine(0,getMeasuredHeight()-cornerLength,0,getMeasuredHeight(),paint);
        canvas.drawLine(getMeasuredWidth(),getMeasuredHeight()-cornerLength,getMeasuredWidth(),getMeasuredHeight(),paint);
    }
}
