package com.bilibili.bplus.imageeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.bilibili.bplus.imageeditor.R;

/**
 * The crop image under the user's fingers: one finger moves the image, two scale it (up to the
 * maximum scale); when the fingers lift, the image covers the crop rect again. Each gesture works
 * only while touch and that gesture are enabled (the crop panel enables them, the other panels
 * don't).
 */
public class GestureCropImageView extends CropImageView {
    private static final float DEFAULT_MAX_SCALE = 10f;

    private boolean touchEnabled;
    private boolean gestureEnabled;
    private boolean scaleEnabled;
    private boolean rotateEnabled;
    private float maxScale = DEFAULT_MAX_SCALE;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (gestureEnabled) {
                    Matrix src = getExtraMatrix();
                    translate(-distanceX, -distanceY);
                    notifyTransform(src, 0, 1f);
                }
                return true;
            }
        }, null, true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (scaleEnabled && getCurrentScale() * factor <= maxScale) {
                    Matrix src = getExtraMatrix();
                    scale(factor, detector.getFocusX(), detector.getFocusY());
                    notifyTransform(src, 0, factor);
                }
                return true;
            }
        });
    }

    /** The maximum scale of the image (image_edit_max_scale). */
    public void applyAttributes(TypedArray attributes) {
        maxScale = attributes.getFloat(R.styleable.image_editor_CropView_image_edit_max_scale, DEFAULT_MAX_SCALE);
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setGestureEnabled(boolean enabled) {
        this.gestureEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    /** Rotation is only by the rotate button (rotateBy); a two-finger turn is not followed. */
    public void setRotateEnabled(boolean enabled) {
        this.rotateEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setCropRect(cropRect);
        }
        return true;
    }
}
