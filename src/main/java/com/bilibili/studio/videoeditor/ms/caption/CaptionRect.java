/*
 * Overlay view that draws a dashed outline around a caption's four corner points, with a delete
 * icon centred on corner 3 and a rotate icon on corner 2, and turns touches into caption edits.
 * Callers push corners through setDrawRect or updateRect and switch drawing on and off with
 * setShowRect. onTouchEvent first drops double taps, then feeds each event to rotate, scale and
 * tap detectors. It then routes the event to a CommonTouchListener (press, drag, single tap,
 * pinch) and to a CaptionTouchListener (tap, move, delete, and scale-and-rotate by dragging the
 * rotate icon). While a CommonTouchListener is set, the outline and icons are not drawn.
 */
package com.bilibili.studio.videoeditor.ms.caption;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.player.RotateGestureDetector;
import app.player.ScreenUtils3;

import com.bilibili.studio.videoeditor.EditorResources;

import java.util.List;

import tv.danmaku.android.log.BLog;

//字幕的边框
public class CaptionRect extends View {
    final private String tag = "CaptionRect";
    final private int doubleTapInterval = 500;  // 连续两次点击至少间隔时间
    final private int longPressDuration = 500;  // 多指触摸结束后单指操作生效的间隔
    /**
     * An event with at least this many pointers counts as multi-touch and restarts the
     * longPressDuration wait for one-finger actions.
     */
    final private int pointerLimit = 2;
    /**
     * Distance in dp that updateRect pushes each corner outward when the outline is shown.
     */
    final private int rectPadding = 14;
    private Context context;
    private Path captionPath;//字幕外接矩形的路径

    private float strokeWidth = 0;
    /**
     * Time of the last DOWN that was not a double tap. ACTION_UP also compares against it to tell
     * a quick tap (under 200 ms) from a longer press.
     */
    private long lastTapTime;
    /**
     * Set on a DOWN that comes within doubleTapInterval of lastTapTime. While it is true,
     * onTouchEvent returns false before any detector or listener sees the event.
     */
    private boolean doubleTapped = false;
    /**
     * Time of the latest event with two or more pointers; it starts at 0, so the first one-finger
     * touch is never held back.
     */
    private long lastMultiTouchTime;
    private Paint strokePaint;

    //handler and listener
    private GestureDetector tapDetector;
    private ScaleGestureDetector scaleDetector;
    private RotateGestureDetector rotateDetector;
    private CaptionTouchListener captionTouchListener;
    private CommonTouchListener commonTouchListener;

    private List<PointF> rectPoints;    // 矩形边框四个角上的点
    /**
     * Position of the last handled event; drag, move and scale-rotate deltas are measured against
     * it.
     */
    private PointF previousTouchPoint = new PointF(0.0f, 0.0f);
    private PointF currentTouchPoint = new PointF(0.0f, 0.0f);
    private PointF rectCenter = new PointF(); // 矩形中心点

    /**
     * Hit areas of the two icons, recomputed only in onDraw; they stay empty until the outline has
     * been drawn, so no touch can hit them before that.
     */
    private RectF deleteRect = new RectF();
    private RectF rotateRect = new RectF();
    private Bitmap deleteIcon;
    private Bitmap rotateIcon;

    private boolean showRect = false; // showRect true为画框

    //用户点击状态记录
    private boolean touchingRect = false;
    /**
     * touchingDelete and touchingRotate are set on DOWN from the icon hit areas and cleared on UP.
     */
    private boolean touchingDelete = false;
    private boolean touchingRotate = false;

    public CaptionRect(Context context) {
        super(context);
        init(context);
    }

    public CaptionRect(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        deleteIcon = BitmapFactory.decodeResource(getResources(), EditorResources.DrawableIds.ic_upper_video_edit_caption_del);
        rotateIcon = BitmapFactory.decodeResource(getResources(), EditorResources.DrawableIds.ic_upper_video_edit_caption_rotate);
        // One dp in pixels, used as the outline's stroke width.
        strokeWidth = ScreenUtils3.dpToPx(this.context, 1);
        // 使用软件绘制图层
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // 边框画笔
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 5 dp lines with 4 dp gaps, starting at phase 0.
        strokePaint.setPathEffect(new DashPathEffect(new float[]{ScreenUtils3.dpToPx(this.context, 5), ScreenUtils3.dpToPx(this.context, 4)}, 0));

        //handlers
        rotateDetector = new RotateGestureDetector(getContext(), rotateListener);
        // rotateListener and scaleListener are declared further down, but field initializers run
        // before the constructor calls init, so both are already set here.
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        // Only confirmed single taps are used: GestureDetector calls onSingleTapConfirmed only
        // once no second tap has followed, and the tap goes to the CommonTouchListener.
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (commonTouchListener != null) {
                    commonTouchListener.onSingleTap();
                }
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setDrawRect(@Nullable List<PointF> points) {
        // Always expands the corners outward, the same as updateRect(points, true).
        updateRect(points, true);
    }

    // 根据四边形的四个顶点设置矩形框，需要时把各顶点沿中心方向向外扩展
    public void updateRect(List<PointF> updatePoints, boolean rectShowCaptionRect) {
        // Keeps the caller's list itself; getCenter, onDraw and the hit tests all read from it
        // later.
        rectPoints = updatePoints;
        if ((null != rectPoints) && rectPoints.size() >= 4
                && null != rectPoints.get(0) && null != rectPoints.get(1)
                && null != rectPoints.get(2) && null != rectPoints.get(3)) {
            if (rectShowCaptionRect) {        // 显示字幕边框，放大边框
                // Each corner moves outward along its ray from the centre by offset pixels. For
                // example, with centre (10,50), corner (110,50) and offset 20, the corner is 100
                // px away, extended becomes 120, and the corner ends at (10 + 100*120/100, 50) =
                // (130,50).
                int offset = ScreenUtils3.dpToPx(getContext(), rectPadding);
                // The centre is taken once, before any corner moves; recomputing it inside the
                // loop would shift it after corner 0 has moved but before corner 2 has.
                PointF center = getCenter();

                for (int i = 0; i < updatePoints.size(); i++) {
                    PointF point = updatePoints.get(i);
                    double pointToCenter = Math.sqrt(((center.x - point.x) * (center.x - point.x) + (center.y - point.y) * (center.y - point.y)));
                    // A corner lying on the centre has no direction to move in, so it is left
                    // where it is; this also avoids dividing by zero.
                    if (pointToCenter <= 0) {
                        continue;
                    }
                    double extended = offset + pointToCenter;

                    PointF dstPoint = new PointF();
                    dstPoint.x = (float) (center.x + (point.x - center.x) * extended / pointToCenter);
                    dstPoint.y = (float) (center.y + (point.y - center.y) * extended / pointToCenter);

                    //直接改变list中引用的点的值
                    rectPoints.get(i).x = dstPoint.x;
                    rectPoints.get(i).y = dstPoint.y;
                }
            }

            // The path is rebuilt from the possibly expanded corners; onDraw strokes it, and
            // ACTION_DOWN turns it into a region for hit testing.
            captionPath = CaptionGeometry.INSTANCE.pointsToPath(rectPoints);
            postInvalidate();
        } else {
            // With invalid points captionPath keeps its old value, but onDraw still draws nothing,
            // because it rechecks rectPoints.
            postInvalidate();
        }
    }

    public void setOnCaptionTouchListener(@Nullable CaptionTouchListener listener) {
        captionTouchListener = listener;
    }

    public void setOnCommonTouchListener(CommonTouchListener listener) {
        commonTouchListener = listener;
    }

    /**
     * This is the midpoint of diagonal corners 0 and 2, the centre for any parallelogram. It
     * returns (0,0) when rectPoints is null or holds fewer than four points.
     */
    public PointF getCenter() {
        PointF center = new PointF();
        if (rectPoints != null && rectPoints.size() >= 4) {
            center.x = (rectPoints.get(0).x + rectPoints.get(2).x) / 2;
            center.y = (rectPoints.get(0).y + rectPoints.get(2).y) / 2;
        }
        return center;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn while hidden, while a CommonTouchListener is set, or without four
        // non-null corners and a path; in those cases the icon hit areas keep their values from
        // the last frame that was drawn.
        if (showRect && commonTouchListener == null
                && (null != rectPoints) && rectPoints.size() >= 4
                && null != rectPoints.get(0) && null != rectPoints.get(1)
                && null != rectPoints.get(2) && null != rectPoints.get(3)
                && null != captionPath) {
            // The icon hit rectangles are refreshed only here, so deleteRect and rotateRect follow
            // the corners as of the last draw, each one icon-sized and centred on its corner.
            canvas.drawPath(captionPath, strokePaint);
            // draw delete button
            // 图片中点与矩形的顶点重合
            canvas.drawBitmap(deleteIcon,
                    rectPoints.get(3).x - deleteIcon.getWidth() / 2,
                    rectPoints.get(3).y - deleteIcon.getHeight() / 2,
                    strokePaint);
            // 获取字幕边框左下角的删除按钮
            deleteRect.set(rectPoints.get(3).x - deleteIcon.getWidth() / 2,
                    rectPoints.get(3).y - deleteIcon.getHeight() / 2,
                    rectPoints.get(3).x + deleteIcon.getWidth() / 2,
                    rectPoints.get(3).y + deleteIcon.getHeight() / 2);

            // draw rotate button
            canvas.drawBitmap(rotateIcon,
                    rectPoints.get(2).x - rotateIcon.getWidth() / 2,
                    rectPoints.get(2).y - rotateIcon.getHeight() / 2,
                    strokePaint);
            // 获取字幕边框右下角的旋转按钮
            rotateRect.set(rectPoints.get(2).x - rotateIcon.getWidth() / 2,
                    rectPoints.get(2).y - rotateIcon.getHeight() / 2,
                    rectPoints.get(2).x + rotateIcon.getWidth() / 2,
                    rectPoints.get(2).y + rotateIcon.getHeight() / 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Double-tap filter: a DOWN within 500 ms of the last accepted DOWN marks the gesture and
        // does not move lastTapTime. For example, taps at 0, 400 and 800 ms give normal, double,
        // then normal again, because 800 - 0 > 500.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastTapTime <= doubleTapInterval) {
                doubleTapped = true;
            } else {
                doubleTapped = false;
                lastTapTime = System.currentTimeMillis();
            }
        }

        if(doubleTapped){
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        currentTouchPoint.x = x;
        currentTouchPoint.y = y;
        //识别手势
        try {
            // An IllegalArgumentException from the rotate detector is logged and swallowed, so
            // scale and tap detection still run for this event.
            rotateDetector.handleTouch(event);
        } catch (IllegalArgumentException e) {
            BLog.d(tag, "caption move out range");
        }
        // Pinch steps reach both listeners through scaleListener; only confirmed single taps reach
        // the CommonTouchListener.
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);

        // One-finger actions wait until more than longPressDuration has passed since the last
        // multi-pointer event. For example, after a pinch ends with an event at t=1000, a MOVE at
        // 1300 sends no drag, while one at 1600 does.
        if (commonTouchListener != null) {
            if (event.getPointerCount() >= pointerLimit) {
                lastMultiTouchTime = System.currentTimeMillis();
            }

            long timeDiff = System.currentTimeMillis() - lastMultiTouchTime;

            if (event.getPointerCount() == 1 && timeDiff > longPressDuration) {
                // onLongPress fires on the DOWN itself, with no hold delay. onDrag receives the
                // offset from the previous event, e.g. moving from (100,100) to (104,97) gives
                // (4,-3).
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        commonTouchListener.onLongPress();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        commonTouchListener.onDrag(currentTouchPoint.x - previousTouchPoint.x, currentTouchPoint.y - previousTouchPoint.y);
                        break;
                    default:
                        break;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                commonTouchListener.onTouchEnd();
            }

            // Updated for every event, so the next drag delta covers only the movement since this
            // one.
            previousTouchPoint.x = currentTouchPoint.x;
            previousTouchPoint.y = currentTouchPoint.y;
        }

        // getAction() is compared unmasked, so pointer-down and pointer-up events for extra
        // fingers match none of these cases.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //检测手指位置
                touchingDelete = deleteRect.contains(x, y);
                touchingRotate = rotateRect.contains(x, y);

                if (null != rectPoints && rectPoints.size() >= 4) {
                    if (null == rectPoints.get(0) || null == rectPoints.get(1)
                            || null == rectPoints.get(2) || null == rectPoints.get(3)) {
                        break;
                    }
                    // The region test uses the outline path as last built in updateRect, with the
                    // touch coordinates truncated to whole pixels.
                    Region region = CaptionGeometry.INSTANCE.pathToRegion(captionPath);
                    // A press on the rotate icon never also counts as a press inside the outline,
                    // so dragging the icon scales and rotates without moving the caption.
                    if (!touchingRotate) {
                        touchingRect = region.contains((int) x, (int) y);
                    } else {
                        touchingRect = false;
                    }
                }
                previousTouchPoint.x = x;
                previousTouchPoint.y = y;
                break;
            //手指脱离屏幕
            case MotionEvent.ACTION_UP:
                if (doubleTapped) {
                    return false;
                }
                // Delete takes priority over tap. A tap is reported only when UP comes within 200
                // ms of the DOWN that set lastTapTime, with touchingRect telling whether that DOWN
                // landed inside the outline.
                if (captionTouchListener != null && touchingDelete) {
                    captionTouchListener.onDelete();
                } else if (System.currentTimeMillis() - lastTapTime <= 200) {
                    if (captionTouchListener != null) {
                        captionTouchListener.onTap(touchingRect, x, y);
                    }

                }
                touchingRect = false;
                touchingDelete = false;
                touchingRotate = false;
                // onTouchEnd is sent on every UP that gets this far, whether or not a tap or
                // delete was reported.
                if (captionTouchListener != null) {
                    captionTouchListener.onTouchEnd();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchingRect && captionTouchListener != null) {
                    // onMove receives the view's own previous and current PointF objects, which
                    // are overwritten on the next event.
                    captionTouchListener.onMove(previousTouchPoint, currentTouchPoint);
                }
                //for the rotation of the caption
                if (touchingRotate && captionTouchListener != null && rectPoints != null && rectPoints.size() >= 4) {
                    //计算矩形的中心点
                    rectCenter.x = (rectPoints.get(0).x + rectPoints.get(2).x) / 2;
                    rectCenter.y = (rectPoints.get(0).y + rectPoints.get(2).y) / 2;

//                    caulate the scale
                    double distance1 = Math.sqrt(Math.pow(previousTouchPoint.x - rectCenter.x,2)+
                            Math.pow(previousTouchPoint.y - rectCenter.y,2));
                    double distance2 = Math.sqrt(Math.pow(currentTouchPoint.x - rectCenter.x,2)+
                            Math.pow(currentTouchPoint.y - rectCenter.y,2));

                    // ratio is the change in distance from the centre; moving the handle from 50
                    // px to 60 px away gives 1.2.
                    float ratio = (float)(distance2/distance1);
//                    calualte the angle
                    double angle1 = Math.atan2(previousTouchPoint.y - rectCenter.y, previousTouchPoint.x - rectCenter.x);
                    // x and y equal currentTouchPoint here, so both angles are measured from the
                    // outline centre.
                    double angle2 = Math.atan2(y - rectCenter.y, x - rectCenter.x);

                    // The angle change is in degrees and is negated before it is passed on. For
                    // example, going from atan2 0 to π/2, a quarter turn clockwise on screen where
                    // y points down, gives 90 and passes -90.
                    float angle = (float) ((float) (angle2 - angle1) * 180 / Math.PI);

                    //就算按下点和手指拖动的角度，
                    //根据手指滑动来计算缩放和旋转角度
                    captionTouchListener.onScaleRotate(ratio, new PointF(rectCenter.x, rectCenter.y), -angle);
                }
                // Updated after the scale-rotate step, so the next MOVE measures only its own
                // increment.
                previousTouchPoint.x = x;
                previousTouchPoint.y = y;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends without any tap or delete being reported.
                if (null != captionTouchListener) {
                    captionTouchListener.onTouchEnd();
                }
                break;
            default:
                break;

        }
        return super.onTouchEvent(event);
    }

    public void setShowRect(boolean show) {
        // Only switches drawing on or off; touch handling stays active while hidden and uses the
        // hit areas from the last draw.
        showRect = show;
        postInvalidate();
    }

    /**
     * Callbacks used when a CommonTouchListener is set: onLongPress on a one-finger DOWN, onDrag
     * with the offset since the last event, onSingleTap on a confirmed tap, onScale3 with each
     * pinch step's factor, and onTouchEnd on UP or CANCEL.
     */
    public interface CommonTouchListener {
        void onLongPress();

        void onDrag(float x, float y);

        void onTouchEnd();

        void onSingleTap();

        void onScale3(float factor);
    }

    /**
     * Calls: onTap on a quick UP; onMove on each MOVE after a press inside the outline; onRotate
     * when a two-finger rotation starts; onScale2 on each pinch step, with the outline centre;
     * onScaleRotate on each MOVE while dragging the rotate icon; onDelete on UP after a press on
     * the delete icon; onTouchEnd on UP and CANCEL.
     */
    public interface CaptionTouchListener {
        void onTap(boolean touchInside, float x, float y);

        void onMove(PointF startPoint, PointF movePoint);

        void onRotate(float rotation);

        void onScale2(float factor, PointF position);

        void onScaleRotate(float factor, PointF totation, float angle);

        void onDelete();

        void onTouchEnd();
    }

    //旋转的Listener
    private RotateGestureDetector.OnRotateListener rotateListener = new RotateGestureDetector.SimpleOnRotateListener() {

        @Override
        public boolean onRotateStart(RotateGestureDetector rotateDetector) {
            if (captionTouchListener != null) {
                captionTouchListener.onRotate(rotateDetector.getRotationDegrees());
            }
            return true;
        }
    };

    //scale 的Listener监听器
    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector scaleDetector) {
            // The factor is relative to the previous scale step, as ScaleGestureDetector reports
            // it; for example, fingers moving from 100 to 110 px apart give 1.1.
            float sf = scaleDetector.getScaleFactor();
            if (captionTouchListener != null) {
                captionTouchListener.onScale2(sf, getCenter());
            }

            if (commonTouchListener != null) {
                commonTouchListener.onScale3(sf);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleDetector) {
            // Returning true lets the detector keep delivering onScale for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleDetector) {
        }
    };
}
