/*
 * Frame layout that clips both its own drawing and its children's to a rounded rectangle the size
 * of the view, with rounding switchable per corner. The radius and corner flags come from XML
 * attributes. draw and dispatchDraw rebuild the clip path from the current size on every pass.
 * Below KITKAT the constructors give the view a software layer, so the clip still applies there.
 */
package com.bilibili.lib.biliwallet.ui.widget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.player.AppResources19;

public class RoundFrameLayout2 extends FrameLayout {

    /**
     * In pixels, read from the radius attribute with a default of 0. The one-argument constructor
     * leaves it at 0 and leaves all four corner flags false, so the clip is just the view's
     * bounds.
     */
    private float radius;
    private boolean roundTopLeft;
    private boolean roundTopRight;
    private boolean roundBottomLeft;
    private boolean roundBottomRight;
    /**
     * Reused by every draw pass instead of allocating a new path; getRoundRectPath resets it
     * before rebuilding.
     */
    private Path path = new Path();

    public RoundFrameLayout2(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.KITKAT){
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
    }

    public RoundFrameLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs,AppResources19.styleable.RoundFrameLayout);
        radius = a.getDimension(AppResources19.styleable.RoundFrameLayout_radius,0);
        // A corner is rounded when its attribute is absent.
        roundTopLeft = a.getBoolean(AppResources19.styleable.RoundFrameLayout_roundTopLeft,true);
        roundTopRight = a.getBoolean(AppResources19.styleable.RoundFrameLayout_roundTopRight,true);
        roundBottomLeft = a.getBoolean(AppResources19.styleable.RoundFrameLayout_roundBottomLeft,true);
        roundBottomRight = a.getBoolean(AppResources19.styleable.RoundFrameLayout_roundBottomRight,true);
        a.recycle();
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.KITKAT){
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
    }

    public RoundFrameLayout2(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.KITKAT){
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping is skipped only for a hardware-accelerated canvas before KITKAT, and the
        // constructors switch to a software layer on those versions.
        if(!canvas.isHardwareAccelerated() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            canvas.clipPath(getRoundRectPath());
        }
        super.draw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(!canvas.isHardwareAccelerated() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            canvas.clipPath(getRoundRectPath());
        }
        super.dispatchDraw(canvas);

    }

    private Path getRoundRectPath() {
        path.reset();
        // Eight values, one x/y radius pair per corner; each false flag zeroes one pair. Example:
        // radius 8 with roundTopLeft false gives {0,0,8,8,8,8,8,8}.
        float[] outerRadius = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        if(!roundTopLeft) {
            outerRadius[0] = 0;
            outerRadius[1] = 0;
        }
        if(!roundTopRight) {
            outerRadius[2] = 0;
            outerRadius[3] = 0;
        }
        if(!roundBottomLeft) {
            outerRadius[4] = 0;
            outerRadius[5] = 0;
        }
        if(!roundBottomRight) {
            outerRadius[6] = 0;
            outerRadius[7] = 0;
        }
        // The size is read at draw time, so the clip follows layout changes with no extra
        // bookkeeping.
        int width = getWidth();
        int height = getHeight();
        RectF rectF = new RectF(0, 0, width, height);
        path.addRoundRect(rectF, outerRadius, Path.Direction.CW);
        return path;
    }
}
