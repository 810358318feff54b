package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for uCrop's crop frame (see {@link com.yalantis.ucrop.UCrop}): the largest rectangle of the target aspect
 * ratio in the middle of the view, the rest dimmed, with its frame and grid; it isn't dragged here.
 */
public class OverlayView extends View {
    private final RectF cropViewRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float targetAspectRatio;
    private int dimmedColor = 0x8C000000;
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private int cropFrameColor = 0xFFFFFFFF;
    private int cropFrameStrokeWidth = 1;
    private boolean showCropGrid = true;
    private int cropGridRowCount = 2;
    private int cropGridColumnCount = 2;
    private int cropGridColor = 0x80FFFFFF;
    private int cropGridStrokeWidth = 1;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectF getCropViewRect() {
        return cropViewRect;
    }

    /** Ratio 0 or less: the whole view. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        setupCropBounds();
        invalidate();
    }

    /** The frame isn't dragged here, free or not. */
    public void setFreestyleCropEnabled(boolean freestyleCropEnabled) {
    }

    public void setDimmedColor(int dimmedColor) {
        this.dimmedColor = dimmedColor;
    }

    public void setCircleDimmedLayer(boolean circleDimmedLayer) {
        this.circleDimmedLayer = circleDimmedLayer;
    }

    public void setShowCropFrame(boolean showCropFrame) {
        this.showCropFrame = showCropFrame;
    }

    public void setCropFrameColor(int cropFrameColor) {
        this.cropFrameColor = cropFrameColor;
    }

    public void setCropFrameStrokeWidth(int cropFrameStrokeWidth) {
        this.cropFrameStrokeWidth = cropFrameStrokeWidth;
    }

    public void setShowCropGrid(boolean showCropGrid) {
        this.showCropGrid = showCropGrid;
    }

    public void setCropGridRowCount(int cropGridRowCount) {
        this.cropGridRowCount = cropGridRowCount;
    }

    public void setCropGridColumnCount(int cropGridColumnCount) {
        this.cropGridColumnCount = cropGridColumnCount;
    }

    public void setCropGridColor(int cropGridColor) {
        this.cropGridColor = cropGridColor;
    }

    public void setCropGridStrokeWidth(int cropGridStrokeWidth) {
        this.cropGridStrokeWidth = cropGridStrokeWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupCropBounds();
    }

    private void setupCropBounds() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (targetAspectRatio > 0 && width > 0 && height > 0) {
            if (width / height > targetAspectRatio) {
                width = height * targetAspectRatio;
            } else {
                height = width / targetAspectRatio;
            }
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
        cropViewRect.set(left, top, left + Math.max(0, width), top + Math.max(0, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dimmedColor);
        canvas.drawRect(0, 0, getWidth(), cropViewRect.top, paint);
        canvas.drawRect(0, cropViewRect.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, cropViewRect.top, cropViewRect.left, cropViewRect.bottom, paint);
        canvas.drawRect(cropViewRect.right, cropViewRect.top, getWidth(), cropViewRect.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        if (showCropGrid) {
            paint.setColor(cropGridColor);
            paint.setStrokeWidth(cropGridStrokeWidth);
            for (int i = 1; i <= cropGridRowCount; i++) {
                float y = cropViewRect.top + cropViewRect.height() * i / (cropGridRowCount + 1);
                canvas.drawLine(cropViewRect.left, y, cropViewRect.right, y, paint);
            }
            for (int i = 1; i <= cropGridColumnCount; i++) {
                float x = cropViewRect.left + cropViewRect.width() * i / (cropGridColumnCount + 1);
                canvas.drawLine(x, cropViewRect.top, x, cropViewRect.bottom, paint);
            }
        }
        if (showCropFrame) {
            paint.setColor(cropFrameColor);
            paint.setStrokeWidth(cropFrameStrokeWidth);
            if (circleDimmedLayer) {
                canvas.drawOval(cropViewRect, paint);
            } else {
                canvas.drawRect(cropViewRect, paint);
            }
        }
    }
}
