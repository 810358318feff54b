package com.bilibili.studio.videoeditor.editor.imagemake.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The picture of the crop page: one finger moves it, two fingers zoom it (the moves and zooms go
 * into the extra matrix, drawn inside the crop bounds) while gestures are on.
 */
public class GestureCropImageView extends TransformImageView {
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private boolean gestureEnabled = true;
    private boolean transformed;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clipEnabled = true;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                translate(-distanceX, -distanceY);
                transformed = true;
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                transformed = true;
                return true;
            }
        });
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    /** Whether the user moved or zoomed the picture since the last reset. */
    public boolean isTransformed() {
        return transformed;
    }

    /** Drops the picture. */
    public void resetImage() {
        setController(null);
    }

    /** Back to the picture as fitted, unmoved and unzoomed. */
    public void resetTransform() {
        setExtraMatrix(new Matrix());
        transformed = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
