/*
 * Overlays a trim window on a horizontally scrolling RecyclerView of video frames. Two draggable
 * handles mark a start and an end content position, a thin indicator marks the current time, and
 * onDraw shades the area outside the window. Content positions (posInRv) map to screen x through
 * scrollX, which the scroll listener keeps in step with the list, and the adapter's ruler converts
 * positions to times and back. Touches pick a handle and drag it within the limits checked by
 * isMoveBlocked; near an edge a Scroller auto-scrolls the list, and onDraw advances it. Time
 * changes go out as PlaybackListener2 seeks, the onTimeChanged hook and a HandleListener call on
 * release, and bindRecyclerView must run before drawing or handle placement, since both
 * dereference the adapter, ruler and list.
 */
package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import app.player.FrameListAdapter;
import app.player.PlaybackListener2;
import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.bean.BRuler;

import java.util.List;

public class VideoHandleView extends FrameLayout implements PositionMapper {

    /**
     * Index of the handle being dragged, or -1 for none; -1 also makes onTouchEvent return false,
     * so the gesture is not consumed.
     */
    public int activeHandle = -1; //0 left, 1 right

    public static final int textSize = VideoUtils.dpToPx(10.0F);
    public static final int defaultPadding = VideoUtils.dpToPx(10.0F);
    protected Rect clipRect = new Rect();
    protected Paint textPaint;
    protected View indicator;

    private TextView middleTimeView;
    private TextView rightTimeView;
    public static final int handleWidth = VideoUtils.dpToPx(7.0F); //提手的宽度
    public static final int handleGap = VideoUtils.dpToPx(2.0F);  //提手的间隙
    public static final int indicatorWidth = VideoUtils.dpToPx(2.0F);  //当前游标宽度
    public static final int indicatorExtra = VideoUtils.dpToPx(20.0F);  //当前游标的超出的高度

    int videoMode = 2;  //1为seek，2为停止状态

    public int strokeColor = Color.parseColor("#44f8f8ff"); //选中框的颜色 0x44f8f8ff
    public int shadeColor = Color.parseColor("#9e131313"); //选中窗口外的遮罩颜色
    public int progressColor = Color.parseColor("#4400ee00"); //当前时间窗口颜色
    public int defaultColor = 0xffffffff;
    int strokeWidth = VideoUtils.dpToPx(1.0F);  //边框线宽

    public Paint strokePaint;
    public RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    public View leftHandle;
    public View rightHandle;

    public int frameTop, frameBottom; //采集框的上下坐标值
    RectF windowRect, shadeRect; //窗口框的几何体(其中windowRect是去除边框线宽后的选中区域)
    boolean useStandTime;//是否使用标准时间戳
    Scroller scroller;  //拖拽时滑动定时器
    FrameListAdapter clipAdapter;
    BRuler ruler;

    //当前滑动的一些信息
    int scrollStartX;
    /**
     * Horizontal content offset of the bound list, summed from onScrolled dx values; a content
     * position p appears at screen x p - scrollX.
     */
    int scrollX;
    int viewWidth; //当前view的宽度

    //手势监听
    float edgeThreshold;
    public int lastAction;
    /**
     * When true, scrolling the list neither seeks the player nor updates the middle time label.
     */
    private boolean seekIntercepted;

    public VideoHandleView(@NonNull Context context) {
        this(context, null);
    }

    public VideoHandleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoHandleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public int getxScrolled() {
        return scrollX;
    }

    /**
     * Builds the paints, inflates the two time labels and both handles, and adds them with the
     * indicator as children of this layout.
     */
    public void initView(Context context) {
        setWillNotDraw(false);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xffffffff);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(1);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setColor(strokeColor);

        middleTimeView = (TextView) LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_upper_video_handle_time, this, false);
        rightTimeView = (TextView) LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_upper_video_handle_time, this, false);

        leftHandle = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_upper_video_handle_left, this, false);
        leftHandle.setVisibility(VISIBLE);
        rightHandle = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_upper_video_handle_right, this, false);
        rightHandle.setVisibility(VISIBLE);
        indicator = new ImageView(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            indicator.setTranslationZ(VideoUtils.dpToPx(5));
        }
        indicator.setVisibility(VISIBLE);
        indicator.setBackgroundResource(EditorResources.DrawableIds.upper_shape_roundrect_white);
        // The indicator has not been laid out yet, so getWidth is 0 and its left edge lands at the
        // screen center; setIndictorByPosition(0) recenters it later using the measured width.
        indicator.setX(VideoUtils.getScreenWidth(context) /2 - indicator.getWidth()/2);

        middleTimeView.setX(indicator.getX() + VideoUtils.dpToPx(2.0F));
        // Starts hidden; an invisible view skips onDraw, which needs the adapter, so the view
        // should only be shown after bindRecyclerView.
        setVisibility(INVISIBLE);

        addView(leftHandle);
        addView(rightHandle);
        addView(indicator);
        addView(middleTimeView);
        addView(rightTimeView);

        // One sixth of the screen width; a handle dragged within this distance of an edge starts
        // auto-scrolling.
        edgeThreshold = VideoUtils.getScreenWidth(context)/ 6;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Nothing is computed until bindRecyclerView has set recyclerView, and onDraw relies on
        // the windowRect and shadeRect built here.
        super.onLayout(changed, left, top, right, bottom);
        if(recyclerView != null) {
            viewWidth = Math.abs(right - left);
            //边界框
            shadeRect = new RectF(left, recyclerView.getTop(), right, recyclerView.getBottom());
            // A stroke is drawn centered on the rectangle edge, so the frame is inset by half its
            // width in integer pixels; e.g. a 3 px stroke gives 3 / 2 = 1 px.
            int strokeTune = (int) Math.ceil(strokePaint.getStrokeWidth());
            frameTop = recyclerView.getTop() + strokeTune / 2;
            frameBottom = recyclerView.getBottom() - strokeTune / 2;
            windowRect = new RectF(left, frameTop, right, frameBottom);
            //计算左右handle的位置
            int tuneY = Math.abs(top - recyclerView.getTop());
            leftHandle.setPadding(leftHandle.getPaddingLeft(),
                                  tuneY,
                                  leftHandle.getPaddingRight(),
                                  getHeight() - frameBottom - handleGap / 2);

            rightHandle.setPadding(rightHandle.getPaddingLeft(),
                                   tuneY,
                                   rightHandle.getPaddingRight(),
                                   getHeight() - frameBottom - handleGap / 2);

            middleTimeView.setY( indicator.getY() - middleTimeView.getHeight()/2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drives the auto-scroll: each draw consumes the Scroller's progress, and advanceScroll
        // posts another invalidate while it keeps moving.
        advanceScroll();
        List<BFrame> arr = clipAdapter.getFrames2();
        // Entries 1 and size - 2 serve as the first and last frames, so the list needs at least
        // two entries; a null at either end skips drawing.
        BFrame headF = arr.get(1);
        BFrame tailF = arr.get(arr.size() - 2);
        if(headF == null || tailF == null) {
            return;
        }
        //使窗口中点在可绘制区域
        if(getWindowMiddlePos() < headF.posInRv ||
           getWindowMiddlePos() >= tailF.posInRv + (tailF.indicRight - tailF.indicLeft)) {
            return;
        }
        // Shading spans from the head frame's start to the tail frame's end in screen x; e.g. with
        // scrollX 300, a head at 500 maps to 200.
        int shadeL = positionToX(headF.posInRv);
        int shadeR = positionToX(tailF.posInRv + (tailF.indicRight - tailF.indicLeft));
        //窗口左右坐标
        int windowL = positionToX(getHandleLeftPosition()) - 8;
        int windowR = positionToX(getHandleRightPosition()) + 8;
        windowRect.left = windowL;
        windowRect.right = windowR;
        // One paint serves the white outline and both shades, so its style and color are reset
        // before each rectangle.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xffffffff); //外边框设为纯白色
        canvas.drawRect(windowRect, strokePaint);
        shadeRect.left = shadeL;
        shadeRect.right = windowL;
        strokePaint.setColor(shadeColor);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(shadeRect, strokePaint);

        shadeRect.left = windowR;
        shadeRect.right = shadeR;
        strokePaint.setColor(shadeColor);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(shadeRect, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastAction = event.getAction();
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch stops playback: the mode returns to 2 (stopped), and the player is
                // paused once if it was in another mode.
                if(this.videoMode != 2) {
                    videoMode = 2;
                    if(videoControlListener != null)
                        videoControlListener.onPause2();
                }
                // A handle is picked only while handles are shown, and pressing one seeks to its
                // time at once.
                if (showHandle) {
                    if (isTouchingView(leftHandle, x)) {
                        activeHandle = 0;
                        long curTime = ruler.position2time(getHandleLeftPosition());
                        if(videoControlListener != null)
                            videoControlListener.onSeek(curTime);
                        onTimeChanged(curTime);
                    } else if (isTouchingView(rightHandle, x)) {
                        activeHandle = 1;
                        long curTime = ruler.position2time(getHandleRightPosition());
                        if(videoControlListener != null)
                            videoControlListener.onSeek(curTime);
                        onTimeChanged(curTime);
                    }
                } else {
                    activeHandle = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener hears both handle times on every release, even with no active
                // handle, in which case it gets activeHandle -1; the offset is always 0.
                if (handleListener != null) {
                    handleListener.onHandleChanged(getBindId(), activeHandle, getHandleLeftTimeStand(), getHandleRightTimeStand(), 0);
                }
                // smoothScrollBy runs later, after activeHandle is cleared below, so its
                // onScrolled callbacks seek along the way and finish with the released handle at
                // screen center.
                if(activeHandle == 0) {
                    scrollToLeftHandle();
                    long curTime = ruler.position2time(getHandleLeftPosition());
                    if(videoControlListener != null)
                        videoControlListener.onSeek(curTime);
                    onTimeChanged(curTime);
                }
                else if(activeHandle == 1) {
                    scrollToRightHandle();
                    long curTime = ruler.position2time(getHandleRightPosition());
                    if(videoControlListener != null)
                        videoControlListener.onSeek(curTime);
                    onTimeChanged(curTime);
                }
                // Ending the gesture also ends any edge auto-scroll.
                if(scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                activeHandle = -1;
                lastTouchX = -1;
                // Puts the indicator back at the screen center.
                setIndictorByPosition(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchX holds the previous event's x, set at the end of every call, so offset
                // is the movement since the last event.
                float offset = x - lastTouchX;
                if (activeHandle == 0) {
                    dragHandle(leftHandle, offset, lastTouchX, x);
                }
                if (activeHandle == 1) {
                    dragHandle(rightHandle, offset, lastTouchX, x);
                }
                invalidate();
                break;
        }
        lastTouchX = x;
        // Returning false on a down event that hits no handle leaves the gesture unconsumed, so
        // the rest of it is not delivered here.
        return activeHandle != -1;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 手势监听
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes any event over a visible handle from the child views; elsewhere events pass
        // through to them.
        boolean ret = false;
        float x = ev.getX();
        if (isTouchingView(rightHandle, x)) {
            ret = true;
        } else if (isTouchingView(leftHandle, x)) {
            ret = true;
        }
        return ret;
    }

    public void setUseStandTime(boolean useStandTime) {
        this.useStandTime = useStandTime;
    }

    /**
     * Hidden handles fail isTouchingView, so they can be neither intercepted nor grabbed; later
     * setHandle*ByPosition calls turn GONE into INVISIBLE.
     */
    public void setShowHandle(boolean showHandle) {
        this.showHandle = showHandle;
        if (showHandle) {
            leftHandle.setVisibility(VISIBLE);
            rightHandle.setVisibility(VISIBLE);
        } else {
            leftHandle.setVisibility(GONE);
            rightHandle.setVisibility(GONE);
        }
    }

    public void setShowMiddleTime(boolean show) {
        if (show) {
            middleTimeView.setVisibility(VISIBLE);
        } else {
            middleTimeView.setVisibility(INVISIBLE);
        }
    }

    public void setShowRightTime(boolean show) {
        if (show) {
            rightTimeView.setVisibility(VISIBLE);
        } else {
            rightTimeView.setVisibility(INVISIBLE);
        }
    }

    boolean showHandle = true;
    float lastTouchX = -1;

    /**
     * Always -1 here; it is passed as the bindId to HandleListener, and subclasses can override
     * it.
     */
    public long getBindId() {
        return -1;
    }

    /**
     * Reports the end of a drag with the active handle index (or -1), both handle times from the
     * ruler and an offset.
     */
    public interface HandleListener {
        void onHandleChanged(long bindId, int activeHandle, long leftStandTime, long rightStandTime, float offset);
    }

    HandleListener handleListener;

    public void setSeekIntercept(boolean seekIntercept) {
        this.seekIntercepted = seekIntercept;
    }

    /**
     * 拖拽时的回调
     * @param handle  当前拖拽的handle
     * @param offset  当前拖拽的偏移量
     * @param lastX   手势的最后一次触摸x坐标
     * @param curX    手势当前触摸的x坐标
     */
    private void dragHandle(View handle, float offset, float lastX, float curX) {
        // The Scroller is created lazily with linear timing, so the speed stays even across the
        // scroll.
        if(scroller == null) {
            scroller = new Scroller(getContext(), new LinearInterpolator());
        }
        // While an auto-scroll runs, the handle follows the scroll rather than the finger; moving
        // the finger more than edgeThreshold inside both edges stops the scroll.
        if(!scroller.isFinished()) {
            if(curX > getLeft() + edgeThreshold && curX < getRight() - edgeThreshold) {
                scroller.forceFinished(true);
            }
            return;
        }
        // A movement of more than 1 px toward an edge is needed to start scrolling.
        float dt = curX - lastX;
        //手势移动拉动到边界
        float dis = (handle.getX() + offset);
        // Near the right edge and moving right, the list scrolls right by dx = twice the adapter's
        // total width minus scrollX.
        if (Math.abs(dis - getRight()) <= edgeThreshold && dt > 1) {
            if(!scroller.isFinished()) {
                return;
            }
            scrollStartX = scrollX;
            int dx = clipAdapter.measureTotalWidth() * 2 - scrollX;
            // Duration in seconds is dx over 1.1 view widths, rounded up; e.g. total width 2000,
            // scrollX 500 and width 1000 give dx 3500 and ceil(3500 / 1100) = 4, so 4000 ms.
            int duration = (int) Math.ceil(dx * 1f / (getWidth() * 1.1f));
            scroller.startScroll(scrollStartX, 0, dx, 0, duration * 1000);
            postInvalidate();
        } else if (Math.abs(dis + handle.getWidth() - getLeft()) <= edgeThreshold && dt < -1 ) {
            scrollStartX = scrollX;
            int dx = clipAdapter.measureTotalWidth() * 2 - scrollX;
            int duration = (int) Math.ceil(dx * 1f / (getWidth() * 1.1f));
            if(!scroller.isFinished()) {
                return;
            }
            scroller.startScroll(scrollStartX, 0, -dx, 0, duration * 1000);
            postInvalidate();
        } else if (handle == leftHandle) {
            moveLeftHandle((int) offset);
        } else if (handle == rightHandle) {
            moveRightHandle((int) offset);
        }
    }

    /**
     *  隐式推进 scroller
     */
    protected void advanceScroll() {
        // Returns early until a drag has created the Scroller and a list is bound.
        if(scroller == null || recyclerView == null) {
            return;
        }
        if(!scroller.isFinished()) {
            // delta is the Scroller's progress since the last call, tracked in scrollStartX; e.g.
            // currX 1240 after 1200 gives 40.
            scroller.computeScrollOffset();
            int newX = scroller.getCurrX();
            int delta = newX - scrollStartX;
            scrollStartX = newX;

            // A blocked step means the active handle cannot move by delta, so the scroll stops
            // instead of carrying the list past the handle's limits.
            if(isMoveBlocked(delta)) { //滚动触碰到移动handle的阻碍
                Log.e("RvObView", "===> forceFinished" );
                scroller.forceFinished(true);
                return;
            }
            if(delta != 0) {
                // Scrolling the list fires onScrolled, which adds delta to scrollX; moving the
                // active handle by the same delta keeps it at the same screen x while the content
                // slides beneath it.
                recyclerView.scrollBy(delta, 0);
                if(activeHandle == 0) {
                    moveLeftHandle(delta);
                } else if(activeHandle == 1) {
                    moveRightHandle(delta);
                }
                // Only a nonzero step schedules the next frame.
                postInvalidate();
            }
        }
    }

    /**
     * Hit-tests x against the view's horizontal span, ends included; a view that is not VISIBLE
     * never matches.
     */
    public boolean isTouchingView(View v, float x) {
        if (v.getVisibility() != VISIBLE) return false;
        return x >= v.getX() && x <= v.getX() + v.getWidth();
    }

    /**
     * Moves the left handle's content position by delta unless isMoveBlocked, which checks the
     * handle named by activeHandle, refuses. The seek and onTimeChanged run only when a control
     * listener is set, and the indicator snaps to the handle even when the move is blocked.
     */
    public void moveLeftHandle(int delta) {
        boolean blocked;
        if (delta == 0) return;
        blocked = isMoveBlocked(delta);
        if (!blocked) {
            int newX = getHandleLeftPosition() + delta;
            setHandleLeftByPosition(newX);
            if(videoControlListener != null) {
                long curTime = ruler.position2time(newX);
                videoControlListener.onSeek(curTime);
                onTimeChanged(curTime);
            }
        }
        setIndictorByPosition(1);
    }

    /**
     * Mirrors moveLeftHandle for the right handle and snaps the indicator to it.
     */
    public void moveRightHandle(int delta) {
        boolean blocked;
        if (delta == 0) return;
        blocked = isMoveBlocked(delta);
        if (!blocked) {
            int newX = getHandleRightPosition() + delta;
            setHandleRightByPosition(newX);
            if(videoControlListener != null) {
                long curTime = ruler.position2time(newX);
                videoControlListener.onSeek(curTime);
                onTimeChanged(curTime);
            }
        }
        setIndictorByPosition(2);
    }

    /**
     * Returns false when delta is zero or no handle is active; otherwise it checks the limits of
     * the handle named by activeHandle.
     */
    private boolean isMoveBlocked(int delta) {
        boolean blocked = false;
        if(delta == 0) {
            return false;
        }
        // The right handle is blocked when there is no last frame, when it would reach or pass the
        // left handle, when canMoveRight refuses, when it would go past 5 px before the last
        // frame's end, or when the window would span under 1000000 ruler time units.
        if(activeHandle == 1) {
            BFrame lastF = clipAdapter.getLastFrame();
            if(lastF == null) {
                blocked = true;
            } else {
                int newX = getHandleRightPosition() + delta; //新坐标
                if(newX <= getHandleLeftPosition()) {
                    blocked = true;
                } else if(!canMoveRight(delta)) {
                    blocked = true;
                } else if(newX > lastF.indicRight + lastF.posInRv - 5) {
                    blocked = true;
                }
                else {
                    long left = ruler.position2time(getHandleLeftPosition());
                    long right = ruler.position2time(getHandleRightPosition() + delta);
                    // E.g. left at time 2000000 with right moving to 2900000 gives 900000, so the
                    // move is blocked.
                    if(right - left < 1000000L) {
                        blocked = true;
                    }
                }
            }
        }
        else if(activeHandle == 0) {
            BFrame headF = clipAdapter.getFirstFrame();
            if(headF == null) {
                blocked = true;
            } else {
                int newX = getHandleLeftPosition() + delta; //新坐标
                if(newX >= getHandleRightPosition())
                    blocked = true;
                else if(!canMoveLeft(delta))
                    blocked = true;
                else if(newX < headF.posInRv)
                    blocked = true;
                else {
                    long left = ruler.position2time(getHandleLeftPosition() + delta);
                    long right = ruler.position2time(getHandleRightPosition());
                    if(right - left < 1000000L) {
                        blocked = true;
                    }
                }
            }
        }
        return blocked;
    }

    /**
     * Returns true, so it never blocks here; subclasses can override it and canMoveRight to add
     * limits.
     */
    public boolean canMoveLeft(double dpOffset) {
        return true;
    }

    public boolean canMoveRight(double dpOffset) {
        return true;
    }

    /**
     * The layout manager must be a LinearLayoutManager or the cast throws, and removing the
     * listener before adding it keeps repeated binds from registering it twice on one list.
     */
    public void bindRecyclerView(final RecyclerView recyclerView, FrameListAdapter adapterClip) {
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);

        this.recyclerView = recyclerView;
        clipAdapter = adapterClip;
        ruler = adapterClip.getRuler();

        // Sizing is posted so the list has a measured height; the indicator is made indicatorExtra
        // taller than the list and centered vertically.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(indicatorWidth, LayoutParams.MATCH_PARENT);
                lp.height = recyclerView.getHeight() + indicatorExtra;
                lp.gravity = Gravity.CENTER_VERTICAL;
                indicator.setLayoutParams(lp);
            }
        });
    }

    public FrameListAdapter getRvClipAdapter() {
        return clipAdapter;
    }

    /**
     * 重新计算视频handle的位置
     */
    public void refreshHandles() {
        // Reapplies the stored content positions so each handle's screen x follows the current
        // scrollX.
        setHandleLeftByPosition(getHandleLeftPosition());
        setHandleRightByPosition(getHandleRightPosition());
        invalidate();
    }

    /**
     * Rebuilds scrollX from the list, then parks both handles at content position -1000, leaving
     * an empty window until real positions are set.
     */
    public void resetHandles() {
        syncScrollPosition();
        setHandleLeftByPosition(-1000);
        setHandleRightByPosition(-1000);
        invalidate();
    }

    /**
     * Leaves everything unchanged when no item is visible (-1) or the index is outside the frame
     * list.
     */
    public void syncScrollPosition() {
        int index = layoutManager.findFirstVisibleItemPosition();
        if (index == -1) return;
        List<BFrame> arr = clipAdapter.getFrames2();
        if(arr != null && index >= 0 && index < arr.size()) {
            BFrame f = arr.get(index);
            // scrollX is rebuilt as the frame's content position minus the x of
            // layoutManager.findViewByPosition(index).
            scrollX = f.posInRv - (int) layoutManager.findViewByPosition(index).getX();
            refreshHandles();
        }
    }

    /**
     * Converts a content position to screen x; posInRv 500 with scrollX 300 gives 200, and
     * toAbsolutePosition is the inverse.
     */
    @Override
    public int positionToX(int posInRv) {
        return posInRv - scrollX;
    }

    public int toAbsolutePosition(int posInScreen) {
        return scrollX + posInScreen;
    }

    /**
     * The content position is kept in the handle's tag, which getHandleLeftPosition reads back;
     * the handle's right edge sits on that position.
     */
    public void setHandleLeftByPosition(int posInRv) {
        if (showHandle) {
            leftHandle.setVisibility(VISIBLE);
        } else {
            leftHandle.setVisibility(INVISIBLE);
        }

        leftHandle.setTag(posInRv);
        int posInScreen = positionToX(posInRv);
        leftHandle.setX(posInScreen - leftHandle.getWidth());
    }

    /**
     * The right handle's left edge sits half an indicator width past its position.
     */
    public void setHandleRightByPosition(int posInRv) {
        if (showHandle) {
            rightHandle.setVisibility(VISIBLE);
        } else {
            rightHandle.setVisibility(INVISIBLE);
        }
        rightHandle.setTag(posInRv);
        int posInScreen = positionToX(posInRv);
        rightHandle.setX(posInScreen + indicator.getWidth() / 2 );


        // The right label shows the window length, the absolute difference of the two handle times
        // divided by 1000 before formatting.
        if (ruler != null) {
            long stand = Math.abs(ruler.position2time(getHandleRightPosition()) - ruler.position2time(getHandleLeftPosition()));
            rightTimeView.setText(VideoUtils.formatDuration(stand / 1000));
        }

        // The label sits 3 dp left of the right handle and 5 dp below the list's top, so
        // recyclerView must already be bound.
        rightTimeView.setX(rightHandle.getX() - rightTimeView.getWidth() - VideoUtils.dpToPx(3.0F));
        rightTimeView.setY(recyclerView.getY() + VideoUtils.dpToPx(5.0F));
    }

    /**
     * Mode 0 recenters the indicator on the screen and clears its tag, mode 1 places it at the
     * left handle's right edge and mode 2 at the right handle's left edge; other values only move
     * the time label.
     */
    public void setIndictorByPosition(int whichHandle) {
        if (showHandle) {
            indicator.setVisibility(VISIBLE);
        } else {
            indicator.setVisibility(INVISIBLE);
        }
        switch (whichHandle) {
            case 0:
                indicator.setTag(null);
                indicator.setX(VideoUtils.getScreenWidth(getContext()) / 2 - indicator.getWidth() / 2);
                break;
            case 1:
                indicator.setTag(getHandleLeftPosition());
                indicator.setX(leftHandle.getX() + leftHandle.getWidth());
                break;
            case 2:
                indicator.setTag(getHandleRightPosition());
                indicator.setX(rightHandle.getX());
                break;
            default:
                break;
        }
        middleTimeView.setX(indicator.getX() + VideoUtils.dpToPx(2.0F));
        // Only a handle-bound indicator sets the middle label here; in center mode onScrolled
        // updates it.
        if(indicator.getTag() != null) {
            int posInRv = (int) indicator.getTag();
            long time = ruler.position2time(posInRv);
            middleTimeView.setText(VideoUtils.formatDuration(time / (long)1000));
        }

    }

    /**
     * Tags hold boxed ints, and a handle that was never positioned reads as 0.
     */
    public int getHandleLeftPosition() {
        Object tag = leftHandle.getTag();
        if (tag == null) {
            return 0;
        }
        return (int) tag;
    }

    public int getHandleRightPosition() {
        Object tag = rightHandle.getTag();
        if (tag == null) {
            return 0;
        }
        return (int) tag;
    }

    public long getHandleLeftTimeStand() {
        return ruler.position2time(getHandleLeftPosition());
    }

    public long getHandleRightTimeStand() {
        return ruler.position2time(getHandleRightPosition());
    }

    /**
     * Content position under the screen center: scrollX plus half the screen width, not half of
     * this view's width.
     */
    public int getWindowMiddlePos() {
        return (scrollX + VideoUtils.getScreenWidth(recyclerView.getContext()) / 2);
    }

    public void setVideoMode(int videoMode) {
        this.videoMode = videoMode;
    }

    public int getMiddlePositionInRv() {
        return (scrollX + VideoUtils.getScreenWidth(getContext()) / 2);
    }

    /**
     * Smooth-scrolls the left handle to the screen center; e.g. handle at 900, scrollX 300 and
     * screen width 1080 give a middle of 840 and dx 60.
     */
    public void scrollToLeftHandle() {
        int dx = getHandleLeftPosition() - getWindowMiddlePos();
        recyclerView.smoothScrollBy(dx, 0);
    }

    public void scrollToRightHandle() {
        int dx = getHandleRightPosition() - getWindowMiddlePos();
        recyclerView.smoothScrollBy(dx, 0);
    }

    /**
     * scrollX catches up through onScrolled, and the list may clamp the scroll at either end.
     */
    public void scrollByPosition(int newX) {
        int dx = newX - scrollX;
        recyclerView.scrollBy(dx, 0);
    }
    /**
     * 将当前播放时间定位到指定微秒处
    */
    public void seekToTime(long time) {
       // Mode 1 keeps onScrolled from seeking the player, and clearing lastPlayPosition makes the
       // next setPlayingTime start a new baseline; the target position is scrolled to the screen
       // center.
       videoMode = 1;
        lastPlayPosition = -1;
        int posInRv = ruler.time2position(time);
        scrollByPosition(posInRv - VideoUtils.getScreenWidth(recyclerView.getContext()) / 2);
    }

    int lastPlayPosition = -1;
    /**
     * The first call only records a baseline; later calls scroll forward by the position gain,
     * e.g. 400 then 403 scrolls 3 px, while no change or a backward change leaves the baseline and
     * the list alone.
     */
    public void setPlayingTime(long time) {
        int posInRv = timeToPosition(time);
        if (lastPlayPosition == -1) {
            lastPlayPosition = posInRv;
        }
        if (posInRv - lastPlayPosition >= 1) {
            int offset = posInRv - lastPlayPosition;
            lastPlayPosition = posInRv;
            recyclerView.scrollBy(offset, 0);
        }
    }

    /**
     * Mirrors every list scroll into scrollX and repositions the handles. With no handle dragged,
     * a ruler present and seeking not suppressed, it passes the time under the screen center to
     * onTimeChanged and the middle label, and seeks the player only in stopped mode 2.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //同步recyclerview的滚动偏移
            scrollX = scrollX + dx;
            refreshHandles();
            if (activeHandle == -1 && ruler != null && !seekIntercepted) {
                long time = ruler.position2time(scrollX + VideoUtils.getScreenWidth(VideoHandleView.this.recyclerView.getContext()) / 2);
                if(videoMode == 2) {
                    if(videoControlListener != null)
                        videoControlListener.onSeek(time);
                }
                onTimeChanged(time);
                middleTimeView.setText(VideoUtils.formatDuration(time/1000));
            }
        }
    };

    /**
     * Empty hook, called with each time produced by handle presses, handle moves and scrolling.
     */
    public void onTimeChanged(long time) {
    }

    /**
     * scrollX is saved beside the superclass state in one bundle, and onRestoreInstanceState reads
     * it back under the same keys.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("xScrolled", scrollX);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle passes straight to the superclass.
        if (state != null && state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            scrollX = bundle.getInt("xScrolled");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    public int timeToPosition(long time) {
        return ruler.time2position(time);
    }
    public long positionToTime(int posInRv) {
        return ruler.position2time(posInRv);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 与底层播放器的对接
    ///////////////////////////////////////////////////////////////////////////
    PlaybackListener2 videoControlListener;

    /**
     * 设置播放控制监听器
     * @param listener 监听器
     */
    public void setOnVideoControlListener(PlaybackListener2 listener) {
        // Without this listener, handle moves skip both the seek and onTimeChanged.
        this.videoControlListener = listener;
    }

    /**
     * 设置handle拖拽的监听器
     * @param l 监听器
     */
    public void setOnHandleListener(HandleListener l) {
        handleListener = l;
    }
}
