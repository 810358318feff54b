/*
 * A Fresco drawee view that fits its image inside its bounds with padding, then lets callers pan,
 * zoom and rotate it through a separate extra matrix. FitMatrixProvider, installed as the
 * hierarchy's scale type, builds the fitting matrix and records the fitted source corners and
 * center, a clip rectangle, and a copy of the matrix in warpMatrix. translate, scale and rotate
 * post-concatenate onto extraMatrix and go through setExtraMatrix, which remaps the recorded
 * points and redraws. onDraw applies the clip and extraMatrix only while clipEnabled is set.
 */
package com.bilibili.bplus.imageeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.player.RectFUtils;

import com.bilibili.bplus.imageeditor.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class TransformImageView extends SimpleDraweeView {
  /**
   * The eight values in points after mapping through extraMatrix; mappedCenter is the same for
   * center.
   */
  protected final float[] mappedPoints = new float[8];
  protected final float[] mappedCenter = new float[2];
  /**
   * Fitted source corners in view coordinates, written by FitMatrixProvider and zero until a fit
   * has run.
   */
  protected float[] points = new float[8];
  protected float[] center = new float[2];
  protected boolean clipEnabled = false;
  protected boolean needWarp = false;
  protected Matrix warpMatrix = new Matrix();
  protected Matrix extraMatrix = new Matrix();
  protected TransformListener transformListener;
  private float padding;
  private final float[] matrixValues = new float[9];
  private RectF clipRect = new RectF();

  public TransformImageView(Context context) {
    this(context, null);
  }

  public TransformImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TransformImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  public void setTransformMatrixListener(TransformListener transformMatrixListener) {
    transformListener = transformMatrixListener;
  }

  @Override public void setScaleType(ImageView.ScaleType scaleType) {
    // do nothing, we need custom scale type.
  }

  public void onTransformReset() {

  }

  public float getCurrentScale() {
    return getScale(extraMatrix);
  }

  /**
   * Length of the transformed x axis, so rotation does not change it: scale 2 rotated 90 degrees
   * gives MSCALE_X 0 and MSKEW_Y 2, hence 2.
   */
  public float getScale(@NonNull Matrix matrix) {
    return (float) Math.sqrt(
        Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2) + Math.pow(
            getMatrixValue(matrix, Matrix.MSKEW_Y), 2));
  }

  public float getCurrentAngle() {
    return getAngle(extraMatrix);
  }

  /**
   * For a rotation by t at scale s, MSKEW_X is -s·sin t and MSCALE_X is s·cos t, so the negated
   * atan2 yields t in degrees; postRotate(30) reads back as 30.
   */
  public float getAngle(@NonNull Matrix matrix) {
    return (float) -(Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X),
        getMatrixValue(matrix, Matrix.MSCALE_X)) * (180 / Math.PI));
  }

  @Override public void setImageMatrix(Matrix matrix) {
    super.setImageMatrix(matrix);
  }

  public void setExtraMatrix(Matrix extraMatrix) {
    this.extraMatrix.set(extraMatrix);
    updateMappedPoints();
    invalidate();
  }

  public Matrix getExtraMatrix() {
    // Returns a copy, so callers cannot alter the view's matrix without going through
    // setExtraMatrix.
    Matrix matrix = new Matrix();
    matrix.set(this.extraMatrix);
    return matrix;
  }

  /// extra concat with base matrix
  public void translate(float x, float y) {
    // A zero move skips the remap and the redraw.
    if (x != 0f || y != 0f) {
      extraMatrix.postTranslate(x, y);
      setExtraMatrix(extraMatrix);
    }
  }

  /// extra concat with base matrix
  public void scale(float values, float x, float y) {
    // A zero factor is skipped because it would collapse the matrix to a point.
    if (values != 0f) {
      extraMatrix.postScale(values, values, x, y);
      setExtraMatrix(extraMatrix);
    }
  }

  public void rotate(float angle, float x, float y) {
    if (angle != 0f) {
      extraMatrix.postRotate(angle, x, y);
      setExtraMatrix(extraMatrix);
    }
  }

  protected void initView() {
    // Goes through super because this class's setScaleType override ignores every call.
    super.setScaleType(ImageView.ScaleType.MATRIX);
    padding = getResources().getDimension(R.dimen.image_edit_ol_padding);
    getHierarchy().setActualImageScaleType(new FitMatrixProvider());
  }

  public void resetMatrixProvider() {
    getHierarchy().setActualImageScaleType(new FitMatrixProvider());
  }

  protected float getMatrixValue(@NonNull Matrix matrix,
      @IntRange(from = 0, to = 9) int valueIndex) {
    // Reuses the shared matrixValues buffer, so each call overwrites the previous read.
    matrix.getValues(matrixValues);
    return matrixValues[valueIndex];
  }

  private void updateMappedPoints() {
    // Always maps from the unchanged fitted points, so the results reflect the whole of
    // extraMatrix rather than piling up per call.
    extraMatrix.mapPoints(mappedPoints, points);
    extraMatrix.mapPoints(mappedCenter, center);
  }

  public interface TransformListener {
    void onTransformChanged(Matrix currentMatrix, Matrix extraMatrix, float currentScale,
        float currentAngle);
  }

  public class FitMatrixProvider implements ScalingUtils.ScaleType {

    @Override
    public Matrix getTransform(Matrix matrixOutput, Rect rect,
        int sourceWidth, int sourceHeight,
        float focusX, float focusY) {
      // Zero-width bounds return null before any division by them.
      if (rect.width() == 0) {
        return null;
      } else {
        // Takes the tighter axis after padding each side: bounds 1000x800, padding 20 and source
        // 500x500 give min(960/500, 760/500) = 1.52, so dx = left + 120 and dy = top + 20.
        float scale = Math.min((rect.width() - padding * 2) / sourceWidth,
            (rect.height() - padding * 2) / sourceHeight);
        float dx = rect.left + (rect.width() - sourceWidth * scale) * 0.5f;
        float dy = rect.top + (rect.height() - sourceHeight * scale) * 0.5f;
        matrixOutput.setScale(scale, scale);
        matrixOutput.postTranslate(dx, dy);

        RectF src = new RectF(0, 0, sourceWidth, sourceHeight);

        // Clip region is the bounds inset by 3 pixels on each side.
        clipRect.set(rect.left + 3, rect.top + 3, rect.right - 3, rect.bottom - 3);
        float[] points = RectFUtils.rectToPoints(src);
        float[] center = RectFUtils.rectCenter(src);
        matrixOutput.mapPoints(TransformImageView.this.points, points);
        matrixOutput.mapPoints(TransformImageView.this.center, center);
        // Subclass hook runs before warpMatrix takes its copy of the fit.
        onImageFitted(sourceWidth, sourceHeight, scale, dx, dy);
        warpMatrix.set(matrixOutput);
        return matrixOutput;
      }
    }
  }

  protected void onImageFitted(float sourceWidth, float sourceHeight, float scale, float dx,
      float dy) {
    // do nothing.
  }

  @Override protected void onDraw(Canvas canvas) {
    int count = canvas.save();
    // Without clipEnabled, extraMatrix still updates the mapped points but is not applied when
    // drawing.
    if (clipEnabled) {
      canvas.clipRect(clipRect);
      canvas.concat(extraMatrix);
    }
    super.onDraw(canvas);
    // Restoring keeps the clip and concat from reaching later drawing on this canvas.
    canvas.restoreToCount(count);
  }

  public void setNeedWarp(boolean needWarp) {
    this.needWarp = needWarp;
  }
}
