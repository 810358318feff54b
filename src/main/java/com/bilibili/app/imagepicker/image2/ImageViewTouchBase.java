package com.bilibili.app.imagepicker.image2;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that lays its drawable out by a display type and keeps a zoom, bounded by the
 * minimum and maximum that the drawable is set with, on top of that layout.
 */
public class ImageViewTouchBase extends ImageView {

    public enum DisplayType {
        /** The whole image, scaled to fit the view and centred. */
        FIT_TO_SCREEN,
        /** The image at its own size, centred. */
        NONE,
        /** The image scaled to the view's width, from its top. */
        FIT_WIDTH,
        /** The image scaled down to fit the view when it is bigger, else at its own size; centred. */
        FIT_IF_BIGGER
    }

    private DisplayType displayType = DisplayType.FIT_TO_SCREEN;
    private final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    protected float minZoom = 1f;
    protected float maxZoom = 1f;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
        updateMatrix();
    }

    /** Shows the drawable with an initial matrix (null: none) and the zoom range it allows. */
    public void setImageDrawable(Drawable drawable, Matrix initialMatrix, float minZoom, float maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        suppMatrix.reset();
        if (initialMatrix != null) {
            suppMatrix.set(initialMatrix);
        }
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        setImageDrawable(drawable, null, 1f, 1f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** The zoom over the display type's layout. */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    protected void updateMatrix() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        baseMatrix.reset();
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        if (displayType == DisplayType.FIT_TO_SCREEN
                || displayType == DisplayType.FIT_IF_BIGGER && (dw > getWidth() || dh > getHeight())) {
            baseMatrix.setRectToRect(new RectF(0, 0, dw, dh),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        } else if (displayType == DisplayType.FIT_WIDTH) {
            float scale = getWidth() / dw;
            baseMatrix.setScale(scale, scale);
        } else {
            baseMatrix.setTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
        }
        Matrix display = new Matrix(baseMatrix);
        display.postConcat(suppMatrix);
        setImageMatrix(display);
    }
}
