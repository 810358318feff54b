/*
 * Frame layout that clips its own background and its children to a rounded rectangle matching its
 * current size, with one radius and a flag per corner read from XML attributes. Both draw and
 * dispatchDraw rebuild the same reused path from width, height and the corner settings before
 * clipping. Below KitKat the view is forced onto a software layer, and hardware-accelerated
 * canvases there are not clipped.
 */
package com.mall.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.player.R;

public class RoundFrameLayout extends FrameLayout {
    

    public RoundFrameLayout(Context context) {
        // Built from code, the radius stays 0, so no corner is rounded.
        super(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
        // Radius defaults to 0 and every corner flag to true.
        cornerRadius = a.getDimension(R.styleable.RoundFrameLayout_radius, 0);
        roundTopLeft = a.getBoolean(R.styleable.RoundFrameLayout_roundTopLeft, true);
        roundTopRight = a.getBoolean(R.styleable.RoundFrameLayout_roundTopRight, true);
        roundBottomLeft = a.getBoolean(R.styleable.RoundFrameLayout_roundBottomLeft, true);
        roundBottomRight = a.getBoolean(R.styleable.RoundFrameLayout_roundBottomRight, true);
        a.recycle();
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
        // Clip only where clipPath can run: any software canvas, or any canvas from KitKat on.
        if (!canvas.isHardwareAccelerated() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            canvas.clipPath(getRoundRectPath());
        }
        super.draw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!canvas.isHardwareAccelerated() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Clipped here too because a view with nothing of its own to draw has dispatchDraw
            // called without draw.
            canvas.clipPath(getRoundRectPath());
        }
        super.dispatchDraw(canvas);
    }

    private Path roundRectPath = new Path();


    private float cornerRadius;
    private boolean roundTopLeft, roundTopRight, roundBottomLeft, roundBottomRight;


    
    private Path getRoundRectPath() {
        // The path is cleared and rebuilt on each call, so size changes are picked up.
        roundRectPath.reset();
        // Eight values, an x and y radius per corner; each disabled corner flag zeroes its pair.
        float[] radii = new float[]{
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius
        };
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

        int w = getWidth(), h = getHeight();
        RectF outerRect = new RectF(0, 0, w, h);
        roundRectPath.addRoundRect(outerRect, radii, Path.Direction.CW);
        return roundRectPath;
    }

}
