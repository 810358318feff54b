/*
 * Draws a four-point outline with a rotate icon on the third point and a delete icon on the
 * fourth, and turns touches on it into callbacks. onDraw rebuilds the path and both icon hit rects
 * from drawPoints, so handle hits only match what was last drawn. onTouchEvent decides on down
 * whether the rotate handle, the delete handle or the body was hit, then reports drags, scale and
 * rotation, taps and delete clicks to an OnDrawRectTouchListener. Touch stays off until
 * setTouchEnable(true) is called and a listener is set.
 */
package com.bilibili.bplus.imageeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bilibili.bplus.imageeditor.R;

import java.util.List;

/**
 * 画方框的view
 */

public class DrawRect extends View {
    private OnDrawRectTouchListener touchListener;
    private List<PointF> drawPoints;
    private PointF downPoint = new PointF(0, 0);

    public DrawRect(Context context) {
        this(context, null);
    }

    public DrawRect(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4f);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Keeps the caller's list itself rather than a copy and redraws; fewer than four points draws
     * nothing.
     */
    public void setDrawRect(List<PointF> points) {
        this.drawPoints = points;
        this.invalidate();
    }

    public List<PointF> getDrawRect() {
        return this.drawPoints;
    }

    /**
     * onScaleRotate gets the scale and degree change since the previous move around the quad's
     * center; onDrag gets the previous and current finger positions.
     */
    public interface OnDrawRectTouchListener {
        void onTapped(float x, float y);

        void onDeleteClicked();

        void onScaleRotate(float scale, PointF anchor, float dThera);

        void onDrag(PointF downPoint, PointF currentPoint);
    }

    /**
     * This overload takes the custom listener type and leaves View's own OnTouchListener as it is.
     */
    public void setOnTouchListener(OnDrawRectTouchListener listener) {
        touchListener = listener;
    }

    private RectF rotateHandleRect = new RectF();
    private RectF deleteHandleRect = new RectF();
    private Path path = new Path();

    private boolean touchingRotate = false;
    private boolean touchingBody = false;
    private boolean touchingDelete = false;
    /**
     * Each icon is decoded once per view, and its size sets the matching handle's hit area.
     */
    private Bitmap rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.image_edit_text_detect_rotate);
    private Bitmap deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.image_edit_text_detect_delete);
    private long downTime = 0;
    /**
     * Distance from downPoint at the last move; since downPoint advances on each move, this is the
     * last step rather than the whole drag.
     */
    private double moveDistance = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until four points are set nothing is drawn, and the handle rects keep their previous
        // values.
        if (this.drawPoints == null || drawPoints.size() < 4) return;
        path.reset();
        path.moveTo(drawPoints.get(0).x, drawPoints.get(0).y);
        path.lineTo(drawPoints.get(1).x, drawPoints.get(1).y);
        path.lineTo(drawPoints.get(2).x, drawPoints.get(2).y);
        path.lineTo(drawPoints.get(3).x, drawPoints.get(3).y);
        path.close();
        canvas.drawPath(path, paint);
        // The filter sets anti-aliasing and bitmap filtering for the icons drawn next.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Each icon is centered on its corner, and its hit rect matches the icon's bounds.
        canvas.drawBitmap(rotateIcon, drawPoints.get(2).x - rotateIcon.getWidth() / 2, drawPoints.get(2).y - rotateIcon.getHeight() / 2, paint);
        rotateHandleRect.set(drawPoints.get(2).x - rotateIcon.getWidth() / 2,
                drawPoints.get(2).y - rotateIcon.getHeight() / 2,
                drawPoints.get(2).x + rotateIcon.getWidth() / 2,
                drawPoints.get(2).y + rotateIcon.getHeight() / 2);
        //delete
        canvas.drawBitmap(deleteIcon, drawPoints.get(3).x - deleteIcon.getWidth() / 2, drawPoints.get(3).y - deleteIcon.getHeight() / 2, paint);
        deleteHandleRect.set(drawPoints.get(3).x - deleteIcon.getWidth() / 2,
                drawPoints.get(3).y - deleteIcon.getHeight() / 2,
                drawPoints.get(3).x + deleteIcon.getWidth() / 2,
                drawPoints.get(3).y + deleteIcon.getHeight() / 2);
    }

    /**
     * Field initializers run before the constructor body, so initPaint replaces this Paint with
     * the white stroke one.
     */
    private Paint paint = new Paint();

    /**
     * Set when a move lands in the edge band, so that the first move after it is ignored as well.
     */
    private boolean skipNextMove = false;

    /**
     * Point-in-quad test on drawPoints, which must hold four points; the region is clipped to the
     * path's bounds so it covers only the interior.
     */
    public boolean hitTest(int x, int y) {
        RectF boundRect = new RectF();
        Path path = new Path();
        path.moveTo(drawPoints.get(0).x, drawPoints.get(0).y);
        path.lineTo(drawPoints.get(1).x, drawPoints.get(1).y);
        path.lineTo(drawPoints.get(2).x, drawPoints.get(2).y);
        path.lineTo(drawPoints.get(3).x, drawPoints.get(3).y);
        path.close();
        path.computeBounds(boundRect, true);
        Region region = new Region();
        region.setPath(path, new Region((int) boundRect.left, (int) boundRect.top, (int) boundRect.right, (int) boundRect.bottom));
        return region.contains(x, y);
    }

    private boolean touchEnabled = false;

    public void setTouchEnable(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public boolean getTouchEnable() {
        return this.touchEnabled;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener or a full quad, no events are taken.
        if (!touchEnabled || touchListener == null || drawPoints == null || drawPoints.size() != 4) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                touchingRotate = rotateHandleRect.contains(x, y);
                touchingDelete = deleteHandleRect.contains(x, y);
                touchingBody = this.hitTest((int) x, (int) y);
                downPoint.set(x, y);
                // Returning false on a down that hits nothing lets the gesture go to views below.
                if (!touchingRotate && !touchingDelete && !touchingBody) return false;
                return true;
            case MotionEvent.ACTION_UP:
                // A release within 200 ms whose last move was under 10 px counts as a tap; a body
                // hit is reported ahead of a delete hit.
                if (System.currentTimeMillis() - downTime <= 200 && moveDistance < 10) {
                    if (touchingBody) touchListener.onTapped(x, y);
                    else if (touchingDelete) touchListener.onDeleteClicked();
                }
                touchingDelete = false;
                touchingRotate = false;
                touchingBody = false;
                moveDistance = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                moveDistance = Math.sqrt(Math.pow(x - downPoint.x, 2) + Math.pow(y - downPoint.y, 2));
                // Moves with x at most 100 or y at most 20, or at or past the right or bottom
                // edge, are dropped without updating downPoint.
                if (x <= 100 || x >= getWidth() || y >= getHeight() || y <= 20) {
                    skipNextMove = true;
                    return true;
                }
                if (skipNextMove) {
                    skipNextMove = false;
                    return true;
                }
                //旋转
                PointF anchorPoint = new PointF();
                // The anchor is the midpoint of the diagonal from point 0 to point 2.
                anchorPoint.x = (drawPoints.get(0).x + drawPoints.get(2).x) / 2;
                anchorPoint.y = (drawPoints.get(0).y + drawPoints.get(2).y) / 2;
                // Scale is the ratio of the finger's distance from the anchor now to its distance
                // at the previous event, and the angle is the change in direction, negated before
                // it is reported. Moving from 100 px at 0° to 120 px at 90° gives scale 1.2 and
                // -90 degrees.
                if (touchingRotate) {
                    // Rotating clears the body flag, so the same gesture no longer drags.
                    touchingBody = false;
                    //求扩大比例
                    double initDistance = Math.sqrt(Math.pow(downPoint.x - anchorPoint.x, 2) + Math.pow(downPoint.y - anchorPoint.y, 2));
                    double movedDistance = Math.sqrt(Math.pow(x - anchorPoint.x, 2) + Math.pow(y - anchorPoint.y, 2));
                    float scale = (float) (movedDistance / initDistance);
                    //求旋转角
                    double angle1 = Math.atan2(y - anchorPoint.y, x - anchorPoint.x);
                    double angle2 = Math.atan2(downPoint.y - anchorPoint.y, downPoint.x - anchorPoint.x);
                    float degrees = (float) ((float) (angle1 - angle2) * 180f / Math.PI);
                    touchListener.onScaleRotate(scale, new PointF(anchorPoint.x, anchorPoint.y), -degrees);
                }
                if (touchingBody) touchListener.onDrag(downPoint, new PointF(x, y));
                // Moving downPoint forward makes every report relative to the previous move.
                downPoint.set(x, y);
                return true;
        }
        return false;
    }
}
