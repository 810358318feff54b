/*
 * A FrameLayout that clips its own drawing and its children to a rectangle whose corners are each
 * either rounded by one shared radius or left square, as set by styled attributes. Both draw and
 * dispatchDraw rebuild the path from the current width and height and clip the canvas before
 * calling super. Below KitKat the constructors request a software layer. The draw methods clip
 * only when the canvas is not hardware accelerated or the version is KitKat or later.
 */
package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.player.ResourceIds2;

/**
 * 可以设置 上、下、左、右 四个方向的 圆角
 */

public class RoundFrameLayout extends FrameLayout {

    /**
     * Set only by the three-argument constructor. The Context-only constructor leaves it at 0 and
     * all corner flags false.
     */
    private float radius;
    private boolean roundTopLeft;
    private boolean roundTopRight;
    private boolean roundBottomLeft;
    private boolean roundBottomRight;
    private Path clipPath = new Path();

    public RoundFrameLayout(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        // Delegates so the styled attributes are read.
        this(context, attrs, 0);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds2.StyleableIds.BangumiRoundFrameLayout);
        radius = typedArray.getDimension(ResourceIds2.StyleableIds.BangumiRoundFrameLayout_radius, 0);
        // Each corner is rounded when its attribute is absent.
        roundTopLeft = typedArray.getBoolean(ResourceIds2.StyleableIds.BangumiRoundFrameLayout_roundTopLeft, true);
        roundTopRight = typedArray.getBoolean(ResourceIds2.StyleableIds.BangumiRoundFrameLayout_roundTopRight, true);
        roundBottomLeft = typedArray.getBoolean(ResourceIds2.StyleableIds.BangumiRoundFrameLayout_roundBottomLeft, true);
        roundBottomRight = typedArray.getBoolean(ResourceIds2.StyleableIds.BangumiRoundFrameLayout_roundBottomRight, true);
        typedArray.recycle();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!canvas.isHardwareAccelerated() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            canvas.clipPath(getRoundRectPath());
        }
        super.draw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipped here too because a ViewGroup that skips its own drawing has only dispatchDraw
        // called, so the clip in draw would not apply.
        if (!canvas.isHardwareAccelerated() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            canvas.clipPath(getRoundRectPath());
        super.dispatchDraw(canvas);
    }

    private Path getRoundRectPath() {
        clipPath.reset();
        //四个角的半径
        float[] radiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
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
        // Built from the current size on every call, so a resize needs no extra handling; the same
        // Path object is reset and reused.
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(rectF, radiusArray, Path.Direction.CW);
        return clipPath;
    }

}
