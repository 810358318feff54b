/*
 * Clips the layout and its children to a rectangle with rounded corners, each corner switchable by
 * an attribute. The path is rebuilt from the current size on every draw. Canvas.clipPath is not
 * supported on hardware-accelerated canvases in older Android releases, so below KitKat the view
 * uses a software layer and the clip is applied only when the canvas is not hardware accelerated.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.player.ColumnResources;

public class RoundFrameLayout extends FrameLayout {
    /**
     * Reads no attributes: radius stays 0 and every corner flag stays false, so nothing is
     * rounded.
     */
    public RoundFrameLayout(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // radius defaults to 0, which gives a plain rectangle, and each corner flag defaults to
        // true.
        TypedArray array = context.obtainStyledAttributes(attrs, ColumnResources.Styleable.RoundFrameLayout);
        radius = array.getDimension(ColumnResources.Styleable.RoundFrameLayout_radius, 0f);
        roundTopLeft = array.getBoolean(ColumnResources.Styleable.RoundFrameLayout_roundTopLeft, true);
        roundTopRight = array.getBoolean(ColumnResources.Styleable.RoundFrameLayout_roundTopRight, true);
        roundBottomLeft = array.getBoolean(ColumnResources.Styleable.RoundFrameLayout_roundBottomLeft, true);
        roundBottomRight = array.getBoolean(ColumnResources.Styleable.RoundFrameLayout_roundBottomRight, true);
        array.recycle();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!canvas.isHardwareAccelerated() || Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.KITKAT) {
            canvas.clipPath(getRoundRectPath());
        }
        super.draw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!canvas.isHardwareAccelerated() || Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.KITKAT) {
            canvas.clipPath(getRoundRectPath());
        }
        super.dispatchDraw(canvas);
    }

    private float radius;

    /*是否圆角化*/
    private boolean roundTopLeft, roundTopRight, roundBottomLeft, roundBottomRight;

    private Path roundRectPath = new Path();

    private Path getRoundRectPath() {
        roundRectPath.reset();
        // Eight values, an x and a y radius per corner; all start at radius and a disabled corner
        // has its pair zeroed, so radius 8 with roundTopLeft false gives {0,0,8,8,8,8,8,8}.
        float[] radiusArray = new float[8];
        radiusArray[0] = radiusArray[1] = radiusArray[2] = radiusArray[3] =
                radiusArray[4] = radiusArray[5] = radiusArray[6] = radiusArray[7] = radius;

        if (!roundTopLeft) {
            radiusArray[0] = 0;
            radiusArray[1] = 0;
        }
        if (!roundTopRight) {
            radiusArray[2] = 0;
            radiusArray[3] = 0;
        }
        if (!roundBottomLeft) {
            radiusArray[4] = 0;
            radiusArray[5] = 0;
        }
        if (!roundBottomRight) {
            radiusArray[6] = 0;
            radiusArray[7] = 0;
        }

        // Read at draw time, so the clip follows size changes without extra bookkeeping.
        int w = getWidth();
        int h = getHeight();
        RectF rect = new RectF(0, 0, w, h);
        roundRectPath.addRoundRect(rect, radiusArray, Path.Direction.CW);

        return roundRectPath;
    }
}
