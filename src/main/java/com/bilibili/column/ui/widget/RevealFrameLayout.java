/*
 * Clips one child to a growing or shrinking circle while a reveal animation runs. setRevealInfo
 * must be called first, since setRevealRadius and drawChild read the child and circle center from
 * it. onRevealStart turns clipping on, each setRevealRadius redraws the child's area, and
 * onRevealEnd or onRevealCancel turns clipping off and redraws that area unclipped.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.player.Revealable;

/**
 * 需要被执行Reveal动画的Layout实现此接口
 */
public class RevealFrameLayout extends FrameLayout implements Revealable {

    private final Rect hitRect = new Rect();
    private Path clipPath = new Path();
    private boolean revealing;
    private RevealInfo revealSource;
    private float revealRadius;

    public RevealFrameLayout(Context context) {
        this(context, null);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onRevealStart() {
        revealing = true;
    }

    @Override
    public void onRevealEnd() {
        revealing = false;
        // hitRect still holds the child's bounds from the last setRevealRadius, so the final
        // unclipped frame covers the same area.
        invalidate(hitRect);
    }

    @Override
    public void onRevealCancel() {
        onRevealEnd();
    }

    @Override
    public void setRevealRadius(float r) {
        this.revealRadius = r;
        // hitRect里面刚好是这个被Reveal的View的区域
        revealSource.getView().getHitRect(hitRect);
        invalidate(hitRect);
    }

    @Override
    public float getRevealRadius() {
        return revealRadius;
    }

    @Override
    public void setRevealInfo(RevealInfo info) {
        this.revealSource = info;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result;
        // Only the revealed child is clipped, and only while revealing; the canvas is saved and
        // restored so the circle clip does not reach later siblings.
        if (revealing && child == revealSource.getView()) {
            int save = canvas.save();
            clipPath.reset();
            clipPath.addCircle(revealSource.centerX, revealSource.centerY, revealRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            result = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(save);
        } else {
            result = super.drawChild(canvas, child, drawingTime);
        }
        return result;
    }
}
