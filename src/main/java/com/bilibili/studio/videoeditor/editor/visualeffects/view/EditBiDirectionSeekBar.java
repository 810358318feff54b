/*
 * A horizontal seek bar whose range can span zero, by default -100 to 100, drawing a coloured
 * segment from the zero point to the thumb. The position is kept as normalizedValue in [0, 1] and
 * is mapped to an x inside the width minus thumb-radius padding on each side, and to an int value
 * between min and max. A drag starts only from a touch that lands on the thumb, either at once or
 * after moving past touch slop; moves and the release report the int progress to the listener.
 * setProgress moves the thumb without notifying the listener.
 */
package com.bilibili.studio.videoeditor.editor.visualeffects.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.player.BitmapUtils3;
import app.player.EditUtils;

import com.bilibili.studio.videoeditor.EditorResources;

public class EditBiDirectionSeekBar extends View {
    /**
     * One static Paint is shared by every instance; onDraw sets its colour before each use.
     */
    private final static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final double minValue;
    private final double maxValue;
    private final Bitmap thumbBitmap;
    private final Bitmap thumbPressedBitmap;
    private final float barHeight;
    private final float thumbRadius;
    private final float thumbOffset;
    private final int backgroundColor; // 背景颜色
    private final int rangeColor; // seek bar 选中颜色
    private final float middleLineWidth;
    private final float middleLineHeight;
    private final float edgePadding;
    /**
     * Range colour used when the layout gives no range colour attribute.
     */
    private final static int accentColor = Color.argb(0xff, 0xfb, 0x72, 0x99);
    private RectF backgroundRect = new RectF();
    private RectF middleLineRect = new RectF();
    /**
     * 0 is the left padded edge and 1 the right one.
     */
    private double normalizedValue = 0d;
    /**
     * Replaced by the real pointer id on each ACTION_DOWN and whenever the active pointer changes.
     */
    private int activePointerId = 255;
    /**
     * Holds the x where the active pointer went down; it is used for the thumb hit test and the
     * touch slop check.
     */
    private float touchX;
    /**
     * Set only when a gesture begins on the thumb; onDraw also uses it to choose the pressed
     * bitmap.
     */
    private boolean hitThumb;
    private boolean dragging;
    private final int touchSlop;
    private OnSeekBarChangeListener seekListener;

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener seekListener) {
        this.seekListener = seekListener;
    }

    public EditBiDirectionSeekBar(Context context) {
        this(context, null);
    }

    public EditBiDirectionSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBiDirectionSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float thumbSize = EditUtils.getDimensionPixelSize2(context, EditorResources.DimenRes2.edit_seek_bar_thumb_size);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, EditorResources.Styleable.EditBiDirectionSeekBar, defStyleAttr, 0);
        Drawable thumb_normal_drawable = typedArray.getDrawable(EditorResources.Styleable.EditBiDirectionSeekBar_thumbDrawable);
        if(thumb_normal_drawable == null) {
            thumb_normal_drawable = ContextCompat.getDrawable(context, EditorResources.DrawableIds.editor_shape_seekbar_thumb_normal);
        }
        // Both thumb states are drawn into square bitmaps of thumbSize, so measuring and drawing
        // can use one bitmap's size.
        this.thumbBitmap = BitmapUtils3.drawableToBitmap(thumb_normal_drawable, (int)thumbSize, (int)thumbSize);
        Drawable thumb_pressed_drawable = typedArray.getDrawable(EditorResources.Styleable.EditBiDirectionSeekBar_thumbPressedDrawable);
        if(thumb_pressed_drawable == null) {
            thumb_pressed_drawable = ContextCompat.getDrawable(context, EditorResources.DrawableIds.editor_shape_seekbar_thumb_pressed);
        }
        this.thumbPressedBitmap = BitmapUtils3.drawableToBitmap(thumb_pressed_drawable, (int)thumbSize, (int)thumbSize);
        // Typed array floats are widened to double; the defaults give a range centred on zero.
        this.minValue = typedArray.getFloat(EditorResources.Styleable.EditBiDirectionSeekBar_minValue, -100f);
        this.maxValue = typedArray.getFloat(EditorResources.Styleable.EditBiDirectionSeekBar_maxValue, 100f);
        this.backgroundColor = typedArray.getColor(EditorResources.Styleable.EditBiDirectionSeekBar_defaultBackgroundColor, Color.GRAY);
        this.rangeColor = typedArray.getColor(EditorResources.Styleable.EditBiDirectionSeekBar_defaultBackgroundRangeColor, accentColor);
        typedArray.recycle();

        this.thumbRadius = thumbSize * 0.5f;
        // edgePadding equals thumbRadius, so at 0 or 1 the thumb is drawn fully inside the view.
        this.thumbOffset = thumbSize * 0.5f;
        this.barHeight = EditUtils.getDimensionPixelSize2(context, EditorResources.DimenRes2.edit_seek_bar_height);
        this.middleLineWidth = EditUtils.getDimensionPixelSize2(context, EditorResources.DimenRes2.edit_seek_bar_middle_line_width);
        this.middleLineHeight = EditUtils.getDimensionPixelSize2(context, EditorResources.DimenRes2.edit_seek_bar_middle_line_height);
        this.edgePadding = thumbRadius;
        setFocusable(true);
        setFocusableInTouchMode(true);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width falls back to 200 only when the parent gives no constraint; the height is the
        // thumb height, capped by any size the parent gives.
        int width = 200;
        if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = thumbBitmap.getHeight();
        if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled()) {
            return false;
        }

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                // Takes the last pointer in the event as the active one.
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                touchX = event.getX(event.findPointerIndex(activePointerId));
                hitThumb = isTouchOnThumb(touchX);
                // A touch away from the thumb goes to the default handling and starts no drag.
                if(!hitThumb) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                invalidate();
                startDrag();
                updateValueFromEvent(event);
                // Keeps a scrolling parent from taking over the horizontal drag.
                requestParentNoIntercept();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                handlePointerDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;

            case MotionEvent.ACTION_UP:
                handleRelease(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                handleCancel();
                break;
        }
        return true;
    }

    private void handleMove(MotionEvent event) {
        if(hitThumb) {
            if(dragging) {
                updateValueFromEvent(event);
            } else {
                float x = event.getX(event.findPointerIndex(activePointerId));
                // Until the pointer moves farther than touch slop from the down point, the value
                // does not change.
                if(Math.abs(x - touchX) > touchSlop) {
                    setPressed(true);
                    invalidate();
                    startDrag();
                    updateValueFromEvent(event);
                    requestParentNoIntercept();
                }
            }
            // Progress is reported on every move that began on the thumb, even before slop is
            // crossed, when the value is unchanged.
            if(seekListener != null) {
                int progress = normalizedToValue(normalizedValue);
                seekListener.onProgressChanged(this, progress);
            }
        }
    }

    public static interface OnSeekBarChangeListener {
        void onProgressChanged(EditBiDirectionSeekBar seekBar, int progress);
    }

    /**
     * When no drag was running, the value still jumps to the release x with a short start/stop
     * pair. In both branches the listener hears the final progress.
     */
    private void handleRelease(MotionEvent event) {
        if(dragging) {
            updateValueFromEvent(event);
            stopDrag();
            setPressed(false);
        } else {
            startDrag();
            updateValueFromEvent(event);
            stopDrag();
        }
        hitThumb = false;
        invalidate();
        if(seekListener != null) {
            int progress = normalizedToValue(normalizedValue);
            seekListener.onProgressChanged(this, progress);
        }
    }

    private void handlePointerDown(MotionEvent event) {
        int index = event.getPointerCount() - 1;
        touchX = event.getX(index);
        activePointerId = event.getPointerId(index);
        invalidate();
    }

    private void handleCancel() {
        if(dragging) {
            stopDrag();
            setPressed(false);
        }
        hitThumb = false;
        invalidate();
    }

    private void handlePointerUp(MotionEvent event) {
        // Index of the pointer going up, taken from the masked action bits.
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = event.getPointerId(pointerIndex);
        if(pointerId == activePointerId) {
            // When the active pointer lifts, tracking moves to pointer 0, or to pointer 1 if
            // pointer 0 is the one lifting.
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    private void requestParentNoIntercept() {
        if(getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void updateValueFromEvent(MotionEvent event) {
        int pointerIndex = event.findPointerIndex(activePointerId);
        float x = event.getX(pointerIndex);
        double normalized = xToNormalized(x);
        setNormalizedValue(normalized);
    }

    private double xToNormalized(float x) {
        int width = getWidth();
        // When the view is no wider than both paddings, there is no track and 0 is returned.
        if(width <= edgePadding * 2) {
            return 0d;
        } else {
            // With width 220 and padding 10, x 120 gives (120 - 10) / 200 = 0.55, clamped to [0,
            // 1].
            double result = (x - edgePadding) / (width - edgePadding * 2);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    private int normalizedToValue(double normalized) {
        // With -100 to 100, 0.55 gives -100 + 110 = 10; the int cast truncates toward zero.
        return (int)(minValue + (normalized * (maxValue - minValue)));
    }

    private double valueToNormalized(double value) {
        // An empty range would divide by zero, so it maps to 0.
        if(0d == maxValue - minValue) {
            return 0d;
        }
        return (value - minValue) / (maxValue - minValue);
    }

    private void setNormalizedValue(double value) {
        // Only the lower bound is clamped here; xToNormalized already caps values at 1.
        normalizedValue = Math.max(0d, value);
        invalidate();
    }

    public void setProgress(double value) {
        double normalized = valueToNormalized(value);
        // Values outside [min, max] throw; values inside move the thumb without notifying the
        // listener.
        if(value > maxValue || value < minValue) {
            throw new IllegalArgumentException("Value should be in the middle of max and min value");
        } else {
            normalizedValue = normalized;
            invalidate();
        }
    }

    private boolean isTouchOnThumb(float touchX) {
        return isWithinThumb(touchX, normalizedValue);
    }

    private boolean isWithinThumb(float touchX, double normalizedValue) {
        // A touch counts when it is within thumbRadius of the thumb centre; e.g. with a radius of
        // 20 and the centre at 110, any x from 90 to 130 hits.
        return Math.abs(touchX - normalizedToX(normalizedValue)) <= thumbRadius;
    }

    private void startDrag() {
        dragging = true;
    }

    private void stopDrag() {
        dragging = false;
    }

    private float normalizedToX(double value) {
        return (float) (edgePadding + (getWidth() - 2f * edgePadding) * value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw seek bar background line
        float top = (getHeight() - barHeight) * 0.5f;
        float bottom = (getHeight() + barHeight) * 0.5f;
        backgroundRect.set(edgePadding, top, getWidth() - edgePadding, bottom);
        paint.setColor(backgroundColor);
        canvas.drawRect(backgroundRect, paint);
        // draw seek bar zero value line
        float zeroX = normalizedToX(valueToNormalized(0));
        float left = zeroX - middleLineWidth * 0.5f;
        top = (getHeight() - middleLineHeight) * 0.5f;
        float right = middleLineWidth * 0.5f + zeroX;
        bottom = (getHeight() + middleLineHeight) * 0.5f;
        middleLineRect.set(left, top, right, bottom);
        canvas.drawRect(middleLineRect, paint);

        // The range segment runs from the zero mark to the thumb on whichever side the thumb is,
        // so negative values fill leftward.
        if(zeroX < normalizedToX(normalizedValue)) {
            backgroundRect.left = zeroX;
            backgroundRect.right = normalizedToX(normalizedValue);
        } else {
            backgroundRect.right = zeroX;
            backgroundRect.left = normalizedToX(normalizedValue);
        }
        paint.setColor(rangeColor);
        // draw seek bar range indicator line
        canvas.drawRect(backgroundRect, paint);
        // draw seek bar thumb
        float x = normalizedToX(normalizedValue);
        // The bitmap is offset by thumbRadius and thumbOffset so the thumb is centred on x and on
        // the view's vertical middle.
        canvas.drawBitmap(hitThumb ? thumbPressedBitmap : thumbBitmap, x - thumbRadius, getHeight() * 0.5f - thumbOffset, paint);
    }

    public double getMax(){
        return maxValue;
    }

}
