package com.bilibili.bplus.imageeditor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import app.player.OnValueChangeListener;

import com.bilibili.bplus.imageeditor.R;

/**
 * The image under the crop frame: keeps the crop rect (view coordinates) that the overlay shows,
 * moves the image by its extra matrix (drawn through the base's clip) and, when asked, scales and
 * moves it back so that it covers the whole crop rect. A change of the crop rect's aspect or a
 * rotation is reported to the bounds listener (the overlay follows it); each move of the image to
 * the transform listener (the text boxes follow it).
 */
public class CropImageView extends TransformImageView {
    protected final RectF cropRect = new RectF();
    /** The fitted image's bounds before any edit: an untouched image is cropped to these. */
    private final RectF fittedRect = new RectF();
    private float padding;
    /** The crop rect's aspect; 0: the image's own. Kept for a view or an image not laid out yet. */
    private float aspectRatio;
    private OnValueChangeListener boundsListener;
    private boolean wrapToCropBounds;
    private long wrapAnimDuration;
    private ValueAnimator wrapAnimator;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clipEnabled = true;
        padding = getResources().getDimension(R.dimen.image_edit_ol_padding);
    }

    public void setCropBoundsChangeListener(OnValueChangeListener listener) {
        this.boundsListener = listener;
    }

    public void setImageToWrapCropBounds(boolean wrap) {
        this.wrapToCropBounds = wrap;
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        this.wrapAnimDuration = duration;
    }

    @NonNull
    public RectF getCropRect() {
        return cropRect;
    }

    public float getTargetAspectRatio() {
        return cropRect.isEmpty() ? aspectRatio : cropRect.width() / cropRect.height();
    }

    /** Crops to the largest rect of this aspect that the view holds, centred. */
    public void setTargetAspectRatio(float ratio) {
        if (ratio <= 0) {
            return;
        }
        aspectRatio = ratio;
        cropRect.set(centredRect(ratio));
        if (boundsListener != null) {
            boundsListener.onScaleChanged(ratio);
        }
        invalidate();
    }

    /** True once the image was moved, scaled or rotated, or cropped to other bounds than its own. */
    public boolean isTransformed() {
        return !extraMatrix.isIdentity() || (!fittedRect.isEmpty() && !sameRect(cropRect, fittedRect));
    }

    /** The crop rect as the user drags the frame; the image moves when the drag ends (setCropRect). */
    public void setCropRectByRotation(RectF rect) {
        cropRect.set(rect);
    }

    public void setCropRect(RectF rect) {
        cropRect.set(rect);
        aspectRatio = rect.isEmpty() ? aspectRatio : rect.width() / rect.height();
        if (wrapToCropBounds) {
            wrapImageToCropBounds();
        }
    }

    /** The frame was scaled by deltaScale about (x, y): the image goes along, then covers it. */
    public void scaleCropRect(RectF rect, float x, float y, float deltaScale) {
        Matrix src = getExtraMatrix();
        extraMatrix.postScale(deltaScale, deltaScale, x, y);
        setExtraMatrix(extraMatrix);
        notifyTransform(src, 0, deltaScale);
        setCropRect(rect);
    }

    /** Rotates image and crop rect about the rect's centre, then fits the rect in the view. */
    public void rotateBy(int degrees) {
        if (cropRect.isEmpty()) {
            return;
        }
        Matrix src = getExtraMatrix();
        float cx = cropRect.centerX();
        float cy = cropRect.centerY();
        Matrix rotation = new Matrix();
        rotation.setRotate(degrees, cx, cy);
        RectF rotated = new RectF();
        rotation.mapRect(rotated, cropRect);
        RectF fitted = centredRect(rotated.width() / rotated.height());
        float scale = fitted.width() / rotated.width();
        extraMatrix.postRotate(degrees, cx, cy);
        extraMatrix.postScale(scale, scale, cx, cy);
        extraMatrix.postTranslate(fitted.centerX() - cx, fitted.centerY() - cy);
        setExtraMatrix(extraMatrix);
        cropRect.set(fitted);
        aspectRatio = fitted.width() / fitted.height();
        notifyTransform(src, degrees, scale);
        if (boundsListener != null) {
            boundsListener.onRotationChanged(degrees);
        }
    }

    /** Back to the image as loaded: no move, cropped to its own bounds. */
    public void resetTransform() {
        Matrix src = getExtraMatrix();
        extraMatrix.reset();
        setExtraMatrix(extraMatrix);
        notifyTransform(src, -getAngle(src), 1f / getScale(src));
        aspectRatio = 0;
        if (!fittedRect.isEmpty()) {
            cropRect.set(fittedRect);
            if (boundsListener != null) {
                boundsListener.onScaleChanged(getTargetAspectRatio());
            }
        }
    }

    /** Before another image is shown: its fit sets the crop rect anew. */
    public void resetImage() {
        if (wrapAnimator != null) {
            wrapAnimator.cancel();
        }
        extraMatrix.reset();
        setExtraMatrix(extraMatrix);
        fittedRect.setEmpty();
        cropRect.setEmpty();
        aspectRatio = 0;
    }

    @Override
    protected void onImageFitted(float sourceWidth, float sourceHeight, float scale, float dx, float dy) {
        RectF fitted = new RectF(dx, dy, dx + sourceWidth * scale, dy + sourceHeight * scale);
        if (sameRect(fitted, fittedRect)) {
            return;
        }
        fittedRect.set(fitted);
        cropRect.set(aspectRatio > 0 ? centredRect(aspectRatio) : fitted);
        if (boundsListener != null) {
            boundsListener.onScaleChanged(getTargetAspectRatio());
        }
    }

    /** Scales the image up about the crop centre and moves it until it covers the crop rect. */
    protected void wrapImageToCropBounds() {
        if (cropRect.isEmpty() || fittedRect.isEmpty()) {
            return;
        }
        if (wrapAnimator != null) {
            wrapAnimator.cancel();
        }
        final Matrix start = getExtraMatrix();
        final Matrix target = getExtraMatrix();
        RectF image = new RectF();
        start.mapRect(image, fittedRect);
        float scale = Math.max(cropRect.width() / image.width(), cropRect.height() / image.height());
        if (scale > 1f) {
            target.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
            target.mapRect(image, fittedRect);
        }
        float tx = 0;
        float ty = 0;
        if (image.left > cropRect.left) tx = cropRect.left - image.left;
        if (image.right < cropRect.right) tx = cropRect.right - image.right;
        if (image.top > cropRect.top) ty = cropRect.top - image.top;
        if (image.bottom < cropRect.bottom) ty = cropRect.bottom - image.bottom;
        target.postTranslate(tx, ty);
        if (target.equals(start)) {
            return;
        }
        final float finalScale = Math.max(scale, 1f);
        if (wrapAnimDuration <= 0) {
            setExtraMatrix(target);
            notifyTransform(start, 0, finalScale);
            return;
        }
        final float[] from = new float[9];
        final float[] to = new float[9];
        start.getValues(from);
        target.getValues(to);
        wrapAnimator = ValueAnimator.ofFloat(0f, 1f);
        wrapAnimator.setDuration(wrapAnimDuration);
        wrapAnimator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            float[] values = new float[9];
            for (int i = 0; i < 9; i++) {
                values[i] = from[i] + (to[i] - from[i]) * f;
            }
            Matrix frame = new Matrix();
            frame.setValues(values);
            Matrix before = getExtraMatrix();
            setExtraMatrix(frame);
            notifyTransform(before, 0, getScale(frame) / getScale(before));
        });
        wrapAnimator.start();
    }

    protected void notifyTransform(Matrix src, float degreeDelta, float scale) {
        if (transformListener != null) {
            transformListener.onTransformChanged(src, getExtraMatrix(), degreeDelta, scale);
        }
    }

    /** The largest rect of this aspect inside the view less its padding, centred. */
    protected RectF centredRect(float ratio) {
        float width = getWidth() - padding * 2;
        float height = getHeight() - padding * 2;
        if (width <= 0 || height <= 0) {
            return new RectF(fittedRect);
        }
        if (width / height > ratio) {
            width = height * ratio;
        } else {
            height = width / ratio;
        }
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        return new RectF(left, top, left + width, top + height);
    }

    private static boolean sameRect(RectF a, RectF b) {
        return Math.abs(a.left - b.left) < 0.5f && Math.abs(a.top - b.top) < 0.5f
                && Math.abs(a.right - b.right) < 0.5f && Math.abs(a.bottom - b.bottom) < 0.5f;
    }
}
