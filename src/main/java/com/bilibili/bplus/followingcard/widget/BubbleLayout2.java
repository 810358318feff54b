/*
 * Draws a speech-bubble background behind its RelativeLayout children: a rectangle inset by
 * padding on every side, optionally joined by a triangular arrow on one edge. The arrow path is
 * built once at construction, in a local frame with its tip at the origin. onDraw then rotates and
 * translates it onto the chosen edge through computeSharpMatrix. setPaints must be called before
 * drawing, because onDraw draws with both paints. The direction, offset and length setters only
 * take effect at the next draw, since none of them invalidates the view.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class BubbleLayout2 extends RelativeLayout {
    /**
     * Changing these statics affects only instances constructed afterwards, because the field
     * initialisers copy them.
     */
    public static int defaultPadding = 30;
    public static int defaultSharpLength = 60;

    /**
     * Only feeds the clamp margin in computeSharpMatrix. The arrow's own size comes from padding.
     */
    private float sharpLength = defaultSharpLength;
    private float padding = defaultPadding;

    //气泡本身的路径
    private final Path bubblePath = new Path();
    //箭头所在的路径
    private final Path sharpPath = new Path();
    //填充
    private Paint fillPaint = null;
    //边框
    private Paint strokePaint = null;

    /**
     * Read from the first paint in setPaints. onDraw shrinks the canvas by this many pixels before
     * drawing the second paint.
     */
    private float strokeWidth = 2;

    /**
     * Pixel position of the arrow along its edge. With the defaults (length 60, padding 30) the
     * margin is 60 + 15 = 75, so this 0.75 is raised to 75 and the arrow sits at the minimum
     * position.
     */
    private float sharpOffset = 0.75f;

    //箭头的方向，0则不显示箭头
    private int sharpDirection = 0;


    public BubbleLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BubbleLayout2(Context context) {
        this(context, null);
    }

    public BubbleLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // Gives the view match-parent layout params even when it is created from code with no
        // parent.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The arrow's size is fixed here from the padding current at construction. Later
        // setBubblePadding calls do not reshape it.
        buildSharpPath();
        // Insets the children by the padding so the content lies inside the rectangle drawn in
        // onDraw, leaving the margin for the arrow.
        setPadding((int) padding, (int) padding, (int) padding, (int) padding);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * 箭头所在的路径
     */
    private void buildSharpPath() {
        // The tip is at the origin and the base is at x = 1.1 × padding. With padding 30 the base
        // corners are (33, -27.3) and (33, 27.3), so the arrow reaches 3 px into the rectangle.
        sharpPath.moveTo(0, 0);
        sharpPath.lineTo(1.1f * padding, -padding / 1.1f);
        sharpPath.lineTo(1.1f * padding, padding / 1.1f);
        sharpPath.close();
    }

    /**
     * Codes as computeSharpMatrix places them: 0 no arrow, 1 left edge, 2 top, 3 right, 4 bottom.
     */
    public void setBubbleSharpDirection(int sharpDirection) {
        this.sharpDirection = sharpDirection;
    }

    /**
     * The value is in pixels from the start of the edge, and computeSharpMatrix clamps it at draw
     * time.
     */
    public void setBubbleSharpOffset(float offset){
        this.sharpOffset = offset;
    }

    public void setBubbleSharpLength(float sharpLength) {
        this.sharpLength = sharpLength;
    }

    /**
     * Only the rectangle inset and the clamp margin in later draws use the new value. The view
     * padding and the arrow shape keep the values set at construction.
     */
    public void setBubblePadding(float padding) {
        this.padding = padding;
    }

    public void setPaints(@NonNull Paint fillPaint, @NonNull Paint strokePaint){
        this.fillPaint = fillPaint;
        this.strokePaint = strokePaint;
        this.strokeWidth = this.fillPaint.getStrokeWidth();
        // Switches the view to a software layer on API 11 and above. The second call replaces the
        // layer paint given in the first, so the second paint becomes the layer paint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, this.fillPaint);
            setLayerType(View.LAYER_TYPE_SOFTWARE, this.strokePaint);
        }
    }

    /**
     * The arrow is rotated about its tip first and then translated, so the tip lands on the edge
     * point. Example for direction 2 with w 400, offset 200, length 60 and padding 30: the margin
     * is 75 and x = min(max(200, 75), 325) = 200. The 90° turn points the base downward, and the
     * tip sits at (200, 0).
     */
    private Matrix computeSharpMatrix(float w, float h) {
        Matrix matrix = new Matrix();
        float translateX = 0;
        float translateY = 0;
        float adjustment = sharpLength + padding / 2;
        float offset = Math.max(sharpOffset, adjustment);
        switch (sharpDirection) {
            case 2:
                translateX = Math.min(offset, w - adjustment);
                translateY = 0;
                matrix.postRotate(90);
                break;
            case 4:
                translateX = Math.min(offset, w - adjustment);
                translateY = h;
                matrix.postRotate(270);
                break;
            case 1:
                translateX = 0;
                translateY = Math.min(offset, h - adjustment);
                matrix.postRotate(0);
                break;
            case 3:
                translateX = w;
                translateY = Math.min(offset, h - adjustment);
                matrix.postRotate(180);
                break;
            // Code 0 and any unknown code leave the identity matrix. An unknown nonzero code
            // therefore draws the arrow unrotated at the top-left corner.
            case 0:
                break;
        }
        matrix.postTranslate(translateX, translateY);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = canvas.getWidth();
        float h = canvas.getHeight();

        //气泡本身的路径(圆角矩形)
        bubblePath.rewind();
        // Both corner radii are zero. Any rounding comes from a path effect set on the paints.
        bubblePath.addRoundRect(new RectF(padding, padding, w - padding, h - padding), 0, 0, Path.Direction.CW);

        if (sharpDirection != 0) {
            //转换后的箭头路径，添加到气泡路径之中
            bubblePath.addPath(sharpPath, computeSharpMatrix(w, h));
        }

        //画外壳
        canvas.drawPath(bubblePath, fillPaint);
        //画线框
        canvas.scale((w - strokeWidth) / w, (h - strokeWidth) / h, w / 2, h / 2);
        // The second path is drawn after scaling about the centre by (w − strokeWidth)/w. With w
        // 400 and stroke 2 the factor is 0.995, which pulls this outline about 1 px in from each
        // edge.
        canvas.drawPath(bubblePath, strokePaint);
    }
}
