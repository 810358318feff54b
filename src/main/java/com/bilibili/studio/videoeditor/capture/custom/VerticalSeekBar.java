/*
 * Draws a vertical slider: a thin white line with a bitmap thumb, where progress runs from 0 at
 * the bottom to max at the top. The thumb rectangle is the shared state. onMeasure and setProgress
 * place it from progress, while moveThumb places it from a touch and derives progress back from
 * it. Drags start only from a press on the thumb and report start, changes and stop to a
 * SeekChangeListener.
 */
package com.bilibili.studio.videoeditor.capture.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.player.ScreenUtils3;

import com.bilibili.studio.videoeditor.EditorResources;

public class VerticalSeekBar extends View {
    private static final int lineWidth = 1;

    private Context  context;
    private Resources resources;

    private int viewWidth;
    private int viewHeight;

    private int         max = 100;
    private int         progress;
    /**
     * Last value reported to the listener. setProgress skips values equal to it, and moveThumb
     * keeps it updated.
     */
    private int         lastProgress;
    private Bitmap      thumbBitmap;
    private Rect        srcRect;
    private Rect        thumbRect;
    private int         thumbSize;
    private int         halfThumbSize;

    private Paint linePaint;
    private Paint bitmapPaint;

    private SeekChangeListener seekListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 拍摄页-曝光调节滑块
     */
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        thumbSize        = ScreenUtils3.dpToPx(this.context, 18.0f);
        halfThumbSize    = thumbSize / 2;
        resources         = this.context.getResources();
        init(this.context);
    }

    private void init(Context context) {
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(lineWidth);

        initBitmapPaint();
        // The bitmap must load before srcRect, which spans its full size. The drawable must be a
        // BitmapDrawable for the cast.
        loadThumbBitmap();
        srcRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
        thumbRect = new Rect();
    }

    private void initBitmapPaint() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
    }

    private void loadThumbBitmap() {
        thumbBitmap = ((BitmapDrawable) resources.getDrawable(EditorResources.DrawableIds.upper_capture_exposure_seekbar_thumb)).getBitmap();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth  = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        thumbRect.left   = (viewWidth - thumbSize) / 2;
        thumbRect.right  = (viewWidth + thumbSize) / 2;
        // Re-places the thumb after measuring, so a progress set earlier lands correctly. For
        // example, height 218, thumb 18 and progress 50 of 100 give top 100.
        thumbRect.top    = (int) ((1.0f - ((float) progress / max)) * (viewHeight - thumbSize));
        thumbRect.bottom = thumbRect.top + thumbSize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画进度线
        canvas.drawLine(viewWidth/2, viewHeight, viewWidth/2, thumbRect.bottom, linePaint);
        canvas.drawLine(viewWidth/2, thumbRect.top, viewWidth/2, 0, linePaint);

        //画拖动按钮
        canvas.drawBitmap(thumbBitmap, srcRect, thumbRect, bitmapPaint);
    }

    public void setSeekChangeListener(SeekChangeListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setProgress(int newProgress) {
        // A repeated value does nothing. A real change moves the thumb, notifies with fromUser
        // true even when set from code, and redraws.
        if (lastProgress != newProgress) {
            progress     = newProgress;
            lastProgress = progress;
            thumbRect.top    = (int) ((1.0f - ((float) progress / max)) * (viewHeight - thumbSize));
            thumbRect.bottom = thumbRect.top + thumbSize;

            if (seekListener != null) {
                seekListener.onSeekProgressChanged(VerticalSeekBar.this, progress, true);
            }
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * A new max does not move the thumb until the next measure or progress change.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                performClick();
                // Only a press on the thumb starts a drag. Returning true keeps later events
                // coming here, while a miss falls through to super.
                if (isThumbHit(event.getX(), event.getY())) {
                    if (seekListener != null) {
                        seekListener.onSeekStart(VerticalSeekBar.this);
                    }
                    moveThumb(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves follow the finger without re-checking the hit.
                moveThumb(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stop is reported on every up or cancel that reaches this view.
                if (seekListener != null) {
                    seekListener.onSeekStop(VerticalSeekBar.this);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(MotionEvent event) {
        // Near either end the thumb is pinned and progress is set to max at the top or 0 at the
        // bottom.
        if (event.getY() <= halfThumbSize) {
            thumbRect.top    = 0;
            thumbRect.bottom = thumbSize;
            progress     = max;
        } else if (event.getY() >= viewHeight - halfThumbSize) {
            thumbRect.bottom = viewHeight;
            thumbRect.top    = thumbRect.bottom - thumbSize;
            progress     = 0;
        } else {
            thumbRect.top    = (int) event.getY() - halfThumbSize;
            thumbRect.bottom = (int)event.getY() + halfThumbSize;

            // Inverse of the placement formula. For example, y 109 in a 218-high view with an 18
            // thumb gives centre 109 and (218 - 9 - 109) / 200 * 100 = 50.
            progress     = (int) (((float) (viewHeight - halfThumbSize - thumbRect.centerY()) / (viewHeight - thumbSize)) * max);
        }
        // Keeps lastProgress in step, so a later setProgress with the same value does nothing.
        lastProgress = progress;
        if (seekListener != null) {
            seekListener.onSeekProgressChanged(VerticalSeekBar.this, progress, true);
        }
        invalidate();
    }

    private boolean isThumbHit(float x, float y) {
        // The hit test includes the thumb rectangle's edges.
        boolean checkX = x >= thumbRect.left && x <= thumbRect.right;
        boolean checkY = y >= thumbRect.top && y <= thumbRect.bottom;
        return checkX && checkY;
    }

    public interface SeekChangeListener {
        void onSeekStart(VerticalSeekBar view);
        void onSeekProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
        void onSeekStop(VerticalSeekBar seekBar);
    }

}
