/*
 * Shows a Fresco image fitted and centered inside the view, then lets callers move, scale and
 * rotate it through an extra matrix layered on top of that fit. CenterFitScaleType computes the
 * fit when the drawee hierarchy lays out the image, recording the fitted corner and center points
 * and a clip rectangle. The translate, scale and rotate helpers append to extraMatrix and pass
 * through setExtraMatrix, which remaps the fitted points into displayCorners and displayCenter and
 * requests a redraw. The extra matrix and clip reach the canvas only while clipEnabled is set.
 */
package com.bilibili.studio.videoeditor.editor.imagemake.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.player.RectFUtils2;

import com.bilibili.studio.videoeditor.EditorResources;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class TransformImageView extends SimpleDraweeView {

    protected final float[] displayCorners = new float[8]; // 变换后的角点
    protected final float[] displayCenter = new float[2]; // 变换后的中心：x，y

    protected float[] imageCorners = new float[8]; // 图像来源角
    protected float[] imageCenter = new float[2]; // 图像来源中心

    /**
     * Inset kept on every side when fitting the image; read from a dimension resource in init.
     */
    private float padding;
    /**
     * Scratch buffer reused by getMatrixValue so reading one entry allocates nothing.
     */
    private final float[] matrixValues = new float[9];


    public TransformImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This listener is used to be notified when matrix changed..
     */
    public interface TransformMatrixListener {
        void onMatrixChanged(Matrix currentImageMatrix, Matrix currentExtraMatrix, float dx, float dy);
    }



    public void onReset() {

    }

    protected TransformMatrixListener transformMatrixListener;

    public void setTransformMatrixListener(TransformMatrixListener listener) {
        transformMatrixListener = listener;
    }

    /**
     * Calls are dropped so the MATRIX type forced in init stays; image scaling goes through the
     * hierarchy instead.
     */
    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // doesn't support
    }

    public float getCurrentScale() {
        return getScale(extraMatrix);
    }

    /**
     * Length of the first column, which is the uniform scale even under rotation: scale 2 rotated
     * 90 degrees gives MSCALE_X 0 and MSKEW_Y 2, so sqrt(0 + 4) = 2.
     */
    public float getScale(@NonNull Matrix matrix) {
        return (float) Math.sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2) + Math.pow(getMatrixValue(matrix, Matrix.MSKEW_Y), 2));
    }

    public float getCurrentAngle() {
        return getAngle(extraMatrix);
    }

    /**
     * Rotated 90 degrees, MSKEW_X is -1 and MSCALE_X is 0, so atan2 gives -90 degrees and the
     * negation returns 90.
     */
    public float getAngle(@NonNull Matrix matrix) {
        return (float) -(Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X), getMatrixValue(matrix, Matrix.MSCALE_X)) * (180 / Math.PI));
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
    }

    protected boolean clipEnabled = false;
    private Matrix fittedMatrix = new Matrix();
    protected Matrix extraMatrix = new Matrix();
    private RectF cropBounds = new RectF();
    /**
     * Copies the given matrix; the helpers pass extraMatrix itself, which only refreshes the
     * mapped points and redraws.
     */
    public void setExtraMatrix(Matrix transformMatrix) {
        extraMatrix.set(transformMatrix);
        updatePoints();
        invalidate();
    }

    /**
     * Zero shifts are skipped to avoid a needless remap and redraw; postTranslate applies the
     * shift after the existing transform, in view coordinates.
     */
    public void translate(float dy, float dx) {
        if (dy != 0 || dx != 0) {
            extraMatrix.postTranslate(dy, dx);
            setExtraMatrix(extraMatrix);
        }
    }

    /**
     * A delta of 0 is skipped, since it would collapse the image to a point; 1 means no change,
     * and the pivot is in view coordinates.
     */
    public void scale(float deltaScale, float px, float py) {
        if (deltaScale != 0) {
            extraMatrix.postScale(deltaScale, deltaScale, px, py);
            setExtraMatrix(extraMatrix);
        }
    }

    public void rotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            extraMatrix.postRotate(deltaAngle, px, py);
            setExtraMatrix(extraMatrix);
        }
    }

    /**
     * Goes to the superclass because this class's setScaleType ignores calls.
     */
    protected void init() {
        super.setScaleType(ImageView.ScaleType.MATRIX);
        padding = getResources().getDimension(EditorResources.DimenRes2.edit_image_edit_crop_view_padding);
        getHierarchy().setActualImageScaleType(new CenterFitScaleType());
    }

    public void resetHierarchy(){
        getHierarchy().setActualImageScaleType(new CenterFitScaleType());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    protected float getMatrixValue(@NonNull Matrix matrix, @IntRange(from = 0, to = 9) int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    /**
     * Before any fit, imageCorners and imageCenter are zeros, so every mapped point lands on the
     * matrix translation.
     */
    private void updatePoints() {
        extraMatrix.mapPoints(displayCorners, imageCorners);
        extraMatrix.mapPoints(displayCenter, imageCenter);
    }

    protected void onImageFitted(float resWidth, float resHeight, float mScale, float rectWidth, float rectHeight) {
        // do nothing
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to this count keeps the clip and extra matrix out of later drawing; with
        // clipEnabled false the image draws with only its fitted transform.
        int count = canvas.save();
        if (clipEnabled) {
            canvas.clipRect(cropBounds);
            canvas.concat(extraMatrix);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    public class CenterFitScaleType implements ScalingUtils.ScaleType {

        @Override
        public Matrix getTransform(Matrix m, Rect bound, int ir, int ic, float focusX, float focusY) {
            // Bound 1000x800, padding 20, image 480x320: 960/480 = 2 and 760/320 = 2.375, so scale
            // 2; dx = left + 20 and dy = top + 80, centering the 960x640 result.
            float scale = Math.min((bound.width() - 2.0f * padding) / (float) ir, (bound.height() - 2.0f * padding) / (float) ic);
            float dx = bound.left + (bound.width() - scale * (float) ir) * 0.5f;
            float dy = bound.top + (bound.height() - scale * (float) ic) * 0.5f;
            m.setScale(scale, scale);
            m.postTranslate(dx, dy);
            RectF rect = new RectF(0, 0, ir, ic);
            // Clip is the drawee bounds inset by one pixel on each side.
            cropBounds.set(bound.left + 1.0f, bound.top + 1.0f, bound.right - 1.0f, bound.bottom - 1.0f);
            float[] tempCorners = RectFUtils2.rectToPoints(rect);
            float[] tempCenter = RectFUtils2.getCenter(rect);

            m.mapPoints(TransformImageView.this.imageCorners, tempCorners);
            m.mapPoints(TransformImageView.this.imageCenter, tempCenter);

            // Passes the image size, the fit scale and the two offsets, in that order.
            TransformImageView.this.onImageFitted(ir, ic, scale, dx, dy);
            // Copied rather than aliased, so later changes to m leave fittedMatrix unchanged.
            fittedMatrix.set(m);
            return m;
        }
    }


    public interface OnClipChangeListener {
        void onChange();
    }


    protected OnClipChangeListener clipChangeListener;
}
