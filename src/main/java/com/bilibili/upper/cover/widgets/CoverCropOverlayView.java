/*
 * Draws a crop frame over other content. Everything outside a centered rectangle of a target
 * aspect ratio is filled with a dim color, the rectangle gets a stroked border, and short corner
 * marks can be drawn at its corners. The rectangle is fitted inside the padded view area only
 * after layout has given the view a size; a ratio set before that is stored and applied from
 * onLayout. Callers read the rectangle through getCropViewRect and can switch between two overlay
 * presets.
 */
package com.bilibili.upper.cover.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import app.player.RectFUtils2;
import app.R;

public class CoverCropOverlayView extends View {
    /**
     * Recomputed from cropRect by updateCropPoints each time updateCropRect runs.
     */
    protected float[] cornerPoints;
    protected float[] centerPoints;
    private int cropWidth;
    private int cropHeight;
    private float targetAspectRatio;
    private int overlayColor;
    /**
     * Set when a ratio arrives while cropWidth is still 0; onLayout clears it and applies the
     * stored ratio.
     */
    private boolean aspectRatioPending;
    private float angleHorizontalPx;
    private float angleVerticalPx;
    /**
     * Lengths of the corner marks in dp, converted to pixels in init.
     */
    private final int angleHorizontalDp = 16;
    private final int angleVerticalDp = 14;
    private final RectF cropRect = new RectF();
    private float[] gridLines;
    /**
     * Holds 8 segments of 4 coordinates each: four horizontal marks on the top and bottom edges,
     * and four vertical marks on the left and right edges.
     */
    private float[] angleLines = new float[32];
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint anglePaint;
    /**
     * The gridLines array holds 4 coordinates per row line plus 4 per column line.
     */
    private int gridRowCount = 2, gridColumnCount = 2;
    private boolean showSideAngle = true;

    public CoverCropOverlayView(Context context) {
        this(context, null);
    }

    public CoverCropOverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverCropOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        init();
    }

    private void init() {
        int stoke_width = getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width);
        overlayColor = getResources().getColor(R.color.ucrop_color_default_dimmed);
        borderPaint.setStrokeWidth(stoke_width);
        borderPaint.setColor(getResources().getColor(R.color.upper_translucent_white));
        borderPaint.setStyle(Paint.Style.STROKE);
        // For example, density 3 gives marks of 48 px horizontally and 42 px vertically.
        angleHorizontalPx = angleHorizontalDp * getResources().getDisplayMetrics().density;
        angleVerticalPx = angleVerticalDp * getResources().getDisplayMetrics().density;
        anglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        anglePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        anglePaint.setColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The content area inside the padding is measured again only when the bounds change.
        if (changed) {
            int l = getPaddingLeft();
            int t = getPaddingTop();
            int r = getWidth() - getPaddingRight();
            int b = getHeight() - getPaddingBottom();
            cropWidth = r - l;
            cropHeight = b - t;
            if (aspectRatioPending) {
                aspectRatioPending = false;
                setTargetAspectRatio(targetAspectRatio);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dimming comes first so that the border and the corner marks are drawn over it.
        dimOutsideCrop(canvas);
        drawGrid(canvas);
        if (showSideAngle) {
            drawSideAngles(canvas);
        }
    }

    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        // Before the first layout cropWidth is 0, so fitting now would produce an empty rectangle.
        if (cropWidth > 0) {
            updateCropRect();
        } else {
            aspectRatioPending = true;
        }
    }

    private void dimOutsideCrop(Canvas canvas) {
        canvas.save();
        // The DIFFERENCE clip limits drawing to the area outside cropRect, and save/restore keeps
        // that clip from affecting later drawing.
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        canvas.drawColor(overlayColor);
        canvas.restore();
    }

    /**
     * 裁剪区域可能会出现两种情况
     * 一种是按照设备得宽度拉伸，此时上下可能有空隙
     * 另一中一种是刚好处理空间范围内，可能左右会有空隙
     */
    public void updateCropRect() {
        // Tries full width first. With a 1080x1500 area and ratio 16/9, height is 607, which fits,
        // so the rectangle is offset (1500-607)/2=446 from the top. With ratio 0.5, height is 2160
        // and does not fit, so width becomes 750 and the rectangle is offset (1080-750)/2=165 from
        // the left. Integer casts and division truncate the results.
        int height = (int) (cropWidth / targetAspectRatio);
        if (height > cropHeight) {
            //另一种是缩放到刚好可以放置在屏幕得高度
            int width = (int) (cropHeight * targetAspectRatio);
            int l = (cropWidth - width) / 2;
            cropRect.set(l + getPaddingLeft(), getPaddingTop(), width + l + getPaddingLeft(), cropHeight + getPaddingTop());
        } else {
            //一种方式按照设备得宽度拉伸，会出现上下有空隙
            int l = (cropHeight - height) / 2;
            cropRect.set(getPaddingLeft(), l + getPaddingTop(), getPaddingLeft() + cropWidth, height + getPaddingTop() + l);
        }
        updateCropPoints();
    }

    private void updateCropPoints() {
        cornerPoints = RectFUtils2.rectToPoints(cropRect);
        centerPoints = RectFUtils2.getCenter(cropRect);
    }

    protected void drawGrid(@NonNull Canvas canvas) {
        // The lines are computed once, on the first draw with a non-empty rectangle. Later changes
        // to cropRect do not rebuild them.
        if (gridLines == null && !cropRect.isEmpty()) {
            int index = 0;
            gridLines = new float[(gridRowCount * 4) + (gridColumnCount) * 4];
            for (int i = 0; i < gridRowCount; i++) {
                gridLines[index++] = cropRect.left;
                // Row i sits at (i+1)/(rows+1) of the height, so with 2 rows the lines fall at one
                // third and two thirds.
                gridLines[index++] = cropRect.height() * (((float) i + 1.0f) / (gridRowCount + 1)) + cropRect.top;
                gridLines[index++] = cropRect.right;
                gridLines[index++] = cropRect.height() * (((float) i + 1.0f) / (gridRowCount + 1)) + cropRect.top;
            }
            for (int i = 0; i < gridColumnCount; i++) {
                gridLines[index++] = cropRect.width() * (((float) i + 1.0f) / (gridColumnCount + 1)) + cropRect.left;
                gridLines[index++] = cropRect.top;
                gridLines[index++] = cropRect.width() * (((float) i + 1.0f) / (gridColumnCount + 1)) + cropRect.left;
                gridLines[index++] = cropRect.bottom;
            }
        }
        // Only the border is stroked here.
        canvas.drawRect(cropRect, borderPaint);
    }

    private void drawSideAngles(Canvas canvas) {
        int index = 0;
        for (int i = 0; i < 2; i++) {
            // i selects the top edge (0) or the bottom edge (1). Each mark starts 1 dp beyond the
            // corner so that it covers the end of the border stroke.
            angleLines[index++] = cropRect.left - 1 * getResources().getDisplayMetrics().density;
            angleLines[index++] = cropRect.height() * i + cropRect.top;
            angleLines[index++] = cropRect.left + angleHorizontalPx;
            angleLines[index++] = cropRect.height() * i + cropRect.top;

            angleLines[index++] = cropRect.right - angleHorizontalPx;
            angleLines[index++] = cropRect.height() * i + cropRect.top;
            angleLines[index++] = cropRect.right + 1 * getResources().getDisplayMetrics().density;
            angleLines[index++] = cropRect.height() * i + cropRect.top;
        }
        for (int i = 0; i < 2; i++) {
            // Here i selects the left edge (0) or the right edge (1), with the same 1 dp overshoot
            // past the top and bottom.
            angleLines[index++] = cropRect.width() * i + cropRect.left;
            angleLines[index++] = cropRect.top - 1 * getResources().getDisplayMetrics().density;
            angleLines[index++] = cropRect.width() * i + cropRect.left;
            angleLines[index++] = cropRect.top + angleVerticalPx;

            angleLines[index++] = cropRect.width() * i + cropRect.left;
            angleLines[index++] = cropRect.bottom - angleVerticalPx;
            angleLines[index++] = cropRect.width() * i + cropRect.left;
            angleLines[index++] = cropRect.bottom + 1 * getResources().getDisplayMetrics().density;
        }
        canvas.drawLines(angleLines, anglePaint);
    }

    @NonNull
    public RectF getCropViewRect() {
        // Returns the field itself, so callers share this instance and see later updates to it.
        return cropRect;
    }

    public void setOverlayColor(@ColorRes int colorRes) {
        // Does not invalidate the view, so the color appears on the next draw. The two presets
        // below call invalidate themselves.
        overlayColor = getResources().getColor(colorRes);
    }

    public void showBlackOverlay() {
        setOverlayColor(R.color.upper_cover_black_overlay);
        showSideAngle = false;
        invalidate();
    }

    public void showDefaultOverlay() {
        setOverlayColor(R.color.ucrop_color_default_dimmed);
        showSideAngle = true;
        invalidate();
    }

    public void setShowSideAngle(boolean showSideAngle) {
        // Like setOverlayColor, this takes effect on the next draw.
        this.showSideAngle = showSideAngle;
    }
}
