/*
 * Clips the drawing of every child to a rectangle whose selected corners are rounded with a radius
 * taken from the radius1 styled attribute. drawChild asks updatePath for a path sized to the
 * canvas, then saves the canvas, clips, draws the child and restores. All four corners are rounded
 * by default; setRoundCorners changes which ones are. With a zero radius, or with every corner
 * turned off, children draw without clipping.
 */
package com.bilibili.bplus.im.conversation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.ImageResources;

public class RoundCropFrameLayout extends FrameLayout {

    /**
     * The size the cached path was built for; the path is rebuilt only when the canvas size
     * differs from this.
     */
    private int lastWidth;
    private int lastHeight;
    private Path clipPath;
    private boolean roundTopLeft = true;
    private boolean roundTopRight = true;
    private boolean roundBottomLeft = true;
    private boolean roundBottomRight = true;
    /**
     * The corner radius in pixels, defaulting to 0, which turns clipping off.
     */
    private int cornerRadius;

    public RoundCropFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ImageResources.Styleable.RoundCropFrameLayout);
        cornerRadius = a.getDimensionPixelSize(ImageResources.Styleable.RoundCropFrameLayout_radius1,0);
        a.recycle();
    }

    public RoundCropFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public RoundCropFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Traces the outline clockwise from the left edge: top-left, top-right, bottom-right,
     * bottom-left. Each rounded corner is a 90 degree arc inside a square box of side 2r, and a
     * square corner is a straight line to the rectangle corner. With r = 10 and width 100, the
     * top-right arc box is (80, 0, 100, 20).
     */
    private void updatePath(int width, int height) {

        if (cornerRadius > 0 && (roundTopLeft || roundTopRight || roundBottomLeft || roundBottomRight)) {

            if (width != lastWidth || height != lastHeight) {
                lastWidth = width;
                lastHeight = height;
                clipPath = new Path();

                if (roundTopLeft) {//左上
                    clipPath.moveTo(0,cornerRadius);
                    // The arc runs from 180 degrees (the left side) to 270 degrees (the top) of
                    // its box, so it starts at the moveTo point (0, r) and ends at (r, 0).
                    clipPath.arcTo(new RectF(0,0,cornerRadius*2,cornerRadius*2),180,90);
                } else {//左上
                    clipPath.moveTo(0,0);
                }
                if (roundTopRight) {
                    // arcTo adds a line from the current point to the start of each arc, so these
                    // lineTo calls only need to reach the straight edge before the corner.
                    clipPath.lineTo(width - cornerRadius, 0);
                    clipPath.arcTo(new RectF(width - cornerRadius * 2, 0, width, cornerRadius * 2), 270, 90);
                } else {
                    clipPath.lineTo(width,0);
                }
                if (roundBottomRight) {
                    clipPath.lineTo(width , height - cornerRadius);
                    clipPath.arcTo(new RectF(width - cornerRadius * 2, height - cornerRadius * 2, width, height), 0, 90);
                } else {
                    clipPath.lineTo(width,height);
                }
                if (roundBottomLeft) {
                    clipPath.lineTo(cornerRadius, height);
                    clipPath.arcTo(new RectF(0, height - cornerRadius * 2,cornerRadius*2, height), 90, 90);
                } else {
                    clipPath.lineTo(0,height);
                }
                clipPath.close();
            }
        } else {
            // A null path makes drawChild draw the child directly.
            clipPath = null;
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Measured from the canvas size passed to drawChild, not from the view's measured size.
        updatePath(canvas.getWidth(), canvas.getHeight());

        if (clipPath == null) {
            return super.drawChild(canvas, child, drawingTime);
        } else {
            boolean b;
            // Saving and restoring around each child keeps the clip from building up across
            // children or leaking into later drawing.
            canvas.save();
            canvas.clipPath(clipPath);
            b = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return b;
        }
    }

    /**
     * Only the flags are stored. They take effect through updatePath, which rebuilds the cached
     * path only when the canvas size changes and drops it when no corner is set.
     */
    public void setRoundCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        this.roundTopLeft = topLeft;
        this.roundTopRight = topRight;
        this.roundBottomLeft = bottomLeft;
        this.roundBottomRight = bottomRight;
    }
}
