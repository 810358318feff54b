/*
 * FrameLayout that clips one child to a growing or shrinking circle during a reveal. setRevealInfo
 * must come before setRevealRadius, and before any draw while revealing, because both dereference
 * revealTarget. The start, end and cancel callbacks toggle revealing. Each radius update
 * invalidates only the child's hit rect, and drawChild clips that child to a circle around the
 * target's center while other children draw normally.
 */
package com.bilibili.multitypeplayer.ui.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class RevealFrameLayout extends FrameLayout implements RevealRadiusView {
    /**
     * Hit rectangle of the revealed child, used to limit invalidation.
     */
    private final Rect hitRect = new Rect();
    private RevealRadiusView.RevealInfo revealTarget;


    /**
     * Whether {@link #revealTarget} is currently revealing.
     */
    private boolean revealing;
    /**
     * The current reveal radius.
     */
    private float revealRadius;

    /**
     * We use a {@link Path} to clip the revealed child to a circle.
     */
    private Path clipPath;


    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        // This single Path is reset and refilled on every clipped draw.
        clipPath = new Path();
    }


    public RevealFrameLayout(Context context) {
        // Chains to the three-argument constructor with a null AttributeSet and defStyleAttr 0.
        this(context, null);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onRevealStart() {
        revealing = true;
    }

    @Override
    public void onRevealEnd() {
        revealing = false;
        // Redraws the last hit rect so that the child, no longer revealing, paints unclipped.
        invalidate(hitRect);
    }

    @Override
    public void onRevealCancel() {
        // A cancelled reveal ends the same way as a finished one, with the child shown whole.
        onRevealEnd();
    }


    @Override
    public void setRevealRadius(float radius) {
        this.revealRadius = radius;
        // getHitRect gives the child's bounds in this layout's coordinates, so the dirty region
        // follows the child if it has moved.
        revealTarget.getView().getHitRect(hitRect);
        invalidate(hitRect);
    }

    @Override
    public float getRevealRadius() {
        return revealRadius;
    }

    @Override
    public void setRevealInfo(RevealInfo info) {
        this.revealTarget = info;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (revealing && child == revealTarget.getView()) {
            // save and restoreToCount scope the clip to this child alone. With centerX 100,
            // centerY 50 and radius 30, only the child pixels within 30 of (100,50) appear.
            final int savedCount = canvas.save();
            clipPath.reset();
            clipPath.addCircle(revealTarget.centerX, revealTarget.centerY, revealRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(savedCount);
            return result;
        }

        return super.drawChild(canvas, child, drawingTime);
    }
}
