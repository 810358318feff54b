package com.bilibili.bplus.imageeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.player.OnCropRectListener;

import com.bilibili.bplus.imageeditor.R;

/**
 * The crop frame over the image: dims what lies outside the crop rect, draws the frame and its
 * grid, and in freestyle mode 1 lets a finger drag the frame's corners and edges (a fixed ratio
 * keeps its aspect). The rect follows the image's aspect (setTargetAspectRatio) and rotation
 * (setTargetAspectRatioRotation); a ratio that the user picks (setTargetAspectRotioDirectly) and
 * each drag are handed to the listener, which moves the image.
 */
public class OverlayView extends View {
    /** Mode 1: the frame can be dragged; mode 2: it can't. */
    private static final int FREESTYLE_CROP_MODE_ENABLED = 1;
    private static final int NO_CORNER = -1;
    private static final int MOVE_EDGE = 4;

    private final RectF cropViewRect = new RectF();
    private final Paint dimmedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circlePath = new Path();
    private final float padding;
    private final float touchArea;
    private final float minSize;

    private int dimmedColor = Color.argb(0x8c, 0, 0, 0);
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    private int gridRowCount = 2;
    private int gridColumnCount = 2;
    private int freestyleCropMode;
    private int ratioType;
    private float targetAspectRatio;
    private OnCropRectListener listener;

    private int touchedCorner = NO_CORNER;
    private float lastX;
    private float lastY;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        padding = getResources().getDimension(R.dimen.image_edit_ol_padding);
        float density = getResources().getDisplayMetrics().density;
        touchArea = 24 * density;
        minSize = 48 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.WHITE);
    }

    /** The dimmed colour and whether frame and grid show (image_edit_dimmed_color...). */
    public void applyAttributes(@NonNull TypedArray attributes) {
        dimmedColor = attributes.getColor(R.styleable.image_editor_CropView_image_edit_dimmed_color, dimmedColor);
        showCropFrame = attributes.getBoolean(R.styleable.image_editor_CropView_image_edit_show_frame, showCropFrame);
        showCropGrid = attributes.getBoolean(R.styleable.image_editor_CropView_image_edit_show_grid, showCropGrid);
    }

    public void setOverlayViewChangeListener(OnCropRectListener listener) {
        this.listener = listener;
    }

    @NonNull
    public RectF getCropViewRect() {
        return cropViewRect;
    }

    public void setDimmedColor(int color) {
        dimmedColor = color;
        invalidate();
    }

    public void setCircleDimmedLayer(boolean circle) {
        circleDimmedLayer = circle;
        invalidate();
    }

    public void setShowCropFrame(boolean show) {
        showCropFrame = show;
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setCropGridColor(int color) {
        gridPaint.setColor(color);
        invalidate();
    }

    public void setCropGridStrokeWidth(int width) {
        gridPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setCropGridRowCount(int count) {
        gridRowCount = count;
        invalidate();
    }

    public void setCropGridColumnCount(int count) {
        gridColumnCount = count;
        invalidate();
    }

    public void setFreestyleCropMode(int mode) {
        freestyleCropMode = mode;
    }

    /** 0 free, 1 1:1, 2 4:3, 3 3:4, 4 16:9, 5 9:16 (the ratio list's positions). */
    public int getRatioType() {
        return ratioType;
    }

    public void setRatioType(int type) {
        ratioType = type;
    }

    /** The image's crop rect took this aspect: the frame takes it, centred. */
    public void setTargetAspectRatio(float ratio) {
        if (ratio <= 0) {
            return;
        }
        targetAspectRatio = ratio;
        RectF rect = centredRect(ratio);
        if (rect != null) {
            cropViewRect.set(rect);
        }
        invalidate();
    }

    /** The image turned by these degrees: a quarter turn swaps the frame's sides. */
    public void setTargetAspectRatioRotation(float degrees) {
        if (Math.round(degrees / 90f) % 2 != 0 && !cropViewRect.isEmpty()) {
            setTargetAspectRatio(cropViewRect.height() / cropViewRect.width());
        }
    }

    /** The user picked this aspect: the frame takes it and the image is fitted under it. */
    public void setTargetAspectRotioDirectly(float ratio) {
        setTargetAspectRatio(ratio);
        if (listener != null) {
            listener.onCropRectFinished(new RectF(cropViewRect));
        }
    }

    private RectF centredRect(float ratio) {
        float width = getWidth() - padding * 2;
        float height = getHeight() - padding * 2;
        if (width <= 0 || height <= 0) {
            return null;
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropViewRect.isEmpty()) {
            return;
        }
        canvas.save();
        if (circleDimmedLayer) {
            circlePath.reset();
            circlePath.addCircle(cropViewRect.centerX(), cropViewRect.centerY(),
                    Math.min(cropViewRect.width(), cropViewRect.height()) / 2, Path.Direction.CW);
            canvas.clipPath(circlePath, Region.Op.DIFFERENCE);
        } else {
            canvas.clipRect(cropViewRect, Region.Op.DIFFERENCE);
        }
        canvas.drawColor(dimmedColor);
        canvas.restore();
        if (showCropGrid) {
            for (int i = 1; i < gridRowCount + 1; i++) {
                float y = cropViewRect.top + cropViewRect.height() * i / (gridRowCount + 1);
                canvas.drawLine(cropViewRect.left, y, cropViewRect.right, y, gridPaint);
            }
            for (int i = 1; i < gridColumnCount + 1; i++) {
                float x = cropViewRect.left + cropViewRect.width() * i / (gridColumnCount + 1);
                canvas.drawLine(x, cropViewRect.top, x, cropViewRect.bottom, gridPaint);
            }
        }
        if (showCropFrame) {
            canvas.drawRect(cropViewRect, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (freestyleCropMode != FREESTYLE_CROP_MODE_ENABLED || cropViewRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedCorner = cornerAt(x, y);
                lastX = x;
                lastY = y;
                return touchedCorner != NO_CORNER;
            case MotionEvent.ACTION_MOVE:
                if (touchedCorner != NO_CORNER) {
                    dragCorner(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    if (listener != null) {
                        listener.onCropRectChanged(new RectF(cropViewRect));
                    }
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedCorner != NO_CORNER) {
                    touchedCorner = NO_CORNER;
                    if (listener != null) {
                        listener.onCropRectFinished(new RectF(cropViewRect));
                    }
                    return true;
                }
                return false;
            default:
                return touchedCorner != NO_CORNER;
        }
    }

    /** 0 top left, 1 top right, 2 bottom right, 3 bottom left, 4 an edge (free ratio only). */
    private int cornerAt(float x, float y) {
        float[][] corners = {
                {cropViewRect.left, cropViewRect.top}, {cropViewRect.right, cropViewRect.top},
                {cropViewRect.right, cropViewRect.bottom}, {cropViewRect.left, cropViewRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchArea) {
                return i;
            }
        }
        boolean withinRows = y >= cropViewRect.top - touchArea && y <= cropViewRect.bottom + touchArea;
        boolean withinColumns = x >= cropViewRect.left - touchArea && x <= cropViewRect.right + touchArea;
        boolean nearVertical = withinRows && (Math.abs(x - cropViewRect.left) <= touchArea || Math.abs(x - cropViewRect.right) <= touchArea);
        boolean nearHorizontal = withinColumns && (Math.abs(y - cropViewRect.top) <= touchArea || Math.abs(y - cropViewRect.bottom) <= touchArea);
        if (ratioType == 0 && (nearVertical || nearHorizontal)) {
            lastEdgeLeft = Math.abs(x - cropViewRect.left) <= touchArea;
            lastEdgeTop = Math.abs(y - cropViewRect.top) <= touchArea;
            lastEdgeRight = Math.abs(x - cropViewRect.right) <= touchArea;
            lastEdgeBottom = Math.abs(y - cropViewRect.bottom) <= touchArea;
            return MOVE_EDGE;
        }
        return NO_CORNER;
    }

    private boolean lastEdgeLeft;
    private boolean lastEdgeTop;
    private boolean lastEdgeRight;
    private boolean lastEdgeBottom;

    private void dragCorner(float dx, float dy) {
        RectF rect = new RectF(cropViewRect);
        boolean left = touchedCorner == 0 || touchedCorner == 3 || (touchedCorner == MOVE_EDGE && lastEdgeLeft);
        boolean top = touchedCorner == 0 || touchedCorner == 1 || (touchedCorner == MOVE_EDGE && lastEdgeTop);
        boolean right = touchedCorner == 1 || touchedCorner == 2 || (touchedCorner == MOVE_EDGE && lastEdgeRight);
        boolean bottom = touchedCorner == 2 || touchedCorner == 3 || (touchedCorner == MOVE_EDGE && lastEdgeBottom);
        if (left) rect.left += dx;
        if (right) rect.right += dx;
        if (top) rect.top += dy;
        if (bottom) rect.bottom += dy;
        if (ratioType != 0 && targetAspectRatio > 0) {
            // a fixed ratio: the height follows the width, from the corner opposite the finger
            float height = rect.width() / targetAspectRatio;
            if (top) {
                rect.top = rect.bottom - height;
            } else {
                rect.bottom = rect.top + height;
            }
        }
        RectF bounds = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        if (rect.width() >= minSize && rect.height() >= minSize && bounds.contains(rect)) {
            cropViewRect.set(rect);
        }
    }
}
