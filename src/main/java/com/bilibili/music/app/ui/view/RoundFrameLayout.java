/*
 * Clips this FrameLayout and its children to a rounded rectangle. The corner radius and per-corner
 * flags come from the RoundFrameLayout styleable. On each draw the path is rebuilt from the
 * current size and applied as a canvas clip in both draw and dispatchDraw. Below KitKat the
 * constructors switch to a software layer, and clipping is skipped there on any
 * hardware-accelerated canvas.
 */
package com.bilibili.music.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.player.AppResources11;

public class RoundFrameLayout extends FrameLayout {

    private Path roundRectPath = new Path();

    private float radius;
    private boolean roundTopLeft;
    private boolean roundTopRight;
    private boolean roundBottomLeft;
    private boolean roundBottomRight;

    /**
     * Without attributes the radius is 0 and every corner flag is false, so the clip is a plain
     * rectangle.
     */
    public RoundFrameLayout(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // When not set in XML, the radius defaults to 0 and each corner flag to true.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources11.StyleableRes2.RoundFrameLayout);
        radius = typedArray.getDimension(AppResources11.StyleableRes2.RoundFrameLayout_radius, 0);
        roundTopLeft = typedArray.getBoolean(AppResources11.StyleableRes2.RoundFrameLayout_roundTopLeft, true);
        roundTopRight = typedArray.getBoolean(AppResources11.StyleableRes2.RoundFrameLayout_roundTopRight, true);
        roundBottomLeft = typedArray.getBoolean(AppResources11.StyleableRes2.RoundFrameLayout_roundBottomLeft, true);
        roundBottomRight = typedArray.getBoolean(AppResources11.StyleableRes2.RoundFrameLayout_roundBottomRight, true);
        typedArray.recycle();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping happens on any software canvas and on KitKat and above. Only a
        // hardware-accelerated canvas below KitKat skips it.
        if (!canvas.isHardwareAccelerated() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            canvas.clipPath(getRoundRectPath());
        }

        super.draw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip is applied here too, because the framework can call dispatchDraw without draw
        // for a view that has nothing of its own to draw.
        if (!canvas.isHardwareAccelerated() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            canvas.clipPath(getRoundRectPath());
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Rebuilt on each call from the current width and height. reset is needed because addRoundRect
     * adds to the existing path. Each false corner flag zeroes one x/y radius pair: radius 8 with
     * roundTopLeft false gives {0,0,8,8,8,8,8,8}.
     */
    private Path getRoundRectPath() {
        roundRectPath.reset();
        float[] radii = new float[]{
                radius, radius,
                radius, radius,
                radius, radius,
                radius, radius};

        if (!roundTopLeft) {
            radii[0] = 0;
            radii[1] = 0;
        }
        if (!roundTopRight) {
            radii[2] = 0;
            radii[3] = 0;
        }
        if (!roundBottomLeft) {
            radii[4] = 0;
            radii[5] = 0;
        }
        if (!roundBottomRight) {
            radii[6] = 0;
            radii[7] = 0;
        }

        int width = getWidth();
        int height = getHeight();
        RectF rectF = new RectF(0, 0, width, height);

        roundRectPath.addRoundRect(rectF, radii, Path.Direction.CW);
        return roundRectPath;
    }
}
