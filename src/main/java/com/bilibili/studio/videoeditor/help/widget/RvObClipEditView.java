/*
 * Overlays a RecyclerView strip of video frame thumbnails with a trim selection: two draggable
 * handles, a playhead indicator line, time and duration labels, a stroked selection box and dimmed
 * masks outside it. Handle positions are pixel offsets along the strip, kept in the handle views'
 * tags. positionToX turns them into view x using scrollX, which the scroll listener,
 * syncScrollOffset and saved state keep up to date, and the ruler turns them into times.
 * bindRecyclerView must run before layout, drawing, touch or scroll handling, because all of these
 * use the recycler, layout manager, frame adapter and ruler. Dragging a handle near a view edge
 * starts a Scroller whose steps are applied in onDraw, and handle moves are reported to the
 * playback listener as seeks.
 */
package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import app.player.PaddedFrameAdapter;
import app.player.PlaybackListener2;
import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.bean.BRuler;

import java.util.List;

public class RvObClipEditView extends FrameLayout {

    private TextView indicatorTimeView;
    private TextView durationView;
    private View leftHandle;
    private View rightHandle;
    private View indicator;

    private Paint paint;
    private RectF selectRect, maskRect;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PaddedFrameAdapter frameManager;
    private BRuler ruler;

    /**
     * Strip offset, in pixels, of this view's left edge; view x = strip position - scrollX.
     */
    private int scrollX;
    /**
     * Last Scroller x already applied in onDraw, so each frame scrolls only by the increment since
     * then.
     */
    private int lastScrollX;
    public static final int defaultGapPx = VideoUtils.dpToPx(5);
    public static final int handleMarginPx = VideoUtils.dpToPx(6);
    /**
     * Sentinel position set by hideHandles; onDraw skips all selection drawing while the left
     * handle holds it.
     */
    public final int noPosition = -10000;
    /**
     * canScrollBy blocks a left-handle move leftward once its time is within this of zero, and a
     * right-handle move rightward once within this of the video's duration.
     */
    public final long minClipTimeUs = 150000; //最小剪切时间，单位微秒
    /**
     * canScrollBy blocks a move that would leave the selection shorter than this; a selection
     * mapping to 0.9 s is refused.
     */
    public final long maxSelectTimeUs = 1000000; //选区最短时长，单位微秒

    // 屏幕宽度的一半
    private int halfScreenWidth;
    /**
     * Offset last scrolled to by setPlayingTime; reset to -1 when playback starts.
     */
    private int lastPlayingPos;
    // 屏幕宽度的一半，用于内容边界判断
    private int halfViewport;

    public static final int TOUCH_LEFT_HANDLE = 0, TOUCH_RIGHT_HANDLE = 1, TOUCH_NONE = -1;

    /**
     * Which handle the current gesture holds; onScrolled skips its seek and bounds clamping while
     * this is not TOUCH_NONE.
     */
    private int dragTarget = TOUCH_NONE;

    /**
     * In MODE_EDIT, scrolling with no handle held seeks the player to the time under the screen
     * centre; MODE_PLAY suppresses that seek while playback drives the scroll.
     */
    public final static int MODE_EDIT = 2, MODE_PLAY = 1;
    private int videoMode = MODE_EDIT;

    /**
     * Only the paint's starting color; onDraw sets stroke and mask colors on every draw.
     */
    private int selectColor = Color.parseColor("#44f8f8ff");

    private int strokeColor = Color.WHITE;
    private int maskColor = Color.parseColor("#9e131313");
    private int strokeWidth = VideoUtils.dpToPx(1);
    /**
     * Vertical bounds of the selection box, set in onLayout from the recycler's top and bottom.
     */
    private int topY, bottomY;

    /**
     * Decides whether handles and indicator are shown and whether a touch can grab a handle.
     */
    private boolean handlesVisible = true;
    /**
     * Previous touch x, used for per-move deltas; updated at the end of every touch event.
     */
    private float lastTouchX = -1;
    /**
     * X of ACTION_DOWN, so the release callback can report the total drag distance.
     */
    private float downX = -1;


    /**
     * Created on the first handle drag; its steps are consumed in onDraw rather than
     * computeScroll.
     */
    private Scroller scroller;
    /**
     * One sixth of the screen width: a handle within this distance of an edge starts auto-scroll,
     * and auto-scroll stops once the finger returns inside the middle band.
     */
    private float edgeThreshold;

    //生命周期相关
    private boolean detached;

    public RvObClipEditView(@NonNull Context context) {
        this(context, null);
    }

    public RvObClipEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RvObClipEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Builds the child views and hides this view until showHandles runs; handles, indicator and
     * labels are laid out over the strip.
     */
    public void initViews(Context context) {
        // FrameLayout skips onDraw by default; without this the selection box, masks and
        // auto-scroll steps would never run.
        setWillNotDraw(false);
        // Used to convert the scroll offset into the strip position under the screen centre when
        // seeking.
        halfScreenWidth = VideoUtils.getScreenWidth(context) / 2;

        // 填充区域
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(selectColor);

        // 时间指示器
        indicatorTimeView = (TextView) LayoutInflater.from(context).inflate(EditorResources.LayoutIds.bili_app_upper_video_handle_time_middle, this, false);

        // 时间时长显示器
        durationView = (TextView) LayoutInflater.from(context).inflate(EditorResources.LayoutIds.bili_app_upper_video_handle_time_middle, this, false);

        // 左右手柄
        leftHandle = LayoutInflater.from(context).inflate(EditorResources.LayoutIds.bili_app_upper_video_handle_left, this, false);
        rightHandle = LayoutInflater.from(context).inflate(EditorResources.LayoutIds.bili_app_upper_video_handle_right, this, false);

        // 中间指示线
        indicator = new ImageView(context);
        // Raises the indicator line above its siblings on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            indicator.setTranslationZ(VideoUtils.dpToPx(5));

        // A 2 dp wide line spanning the full height, inset by the handle margin at the top and
        // bottom.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(VideoUtils.dpToPx(2), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topMargin = handleMarginPx;
        lp.bottomMargin = handleMarginPx;
        indicator.setLayoutParams(lp);
        indicator.setVisibility(VISIBLE);
        indicator.setBackgroundResource(EditorResources.DrawableIds.upper_shape_roundrect_white);
        // Before layout, getWidth is 0, so this places the indicator's left edge at the screen
        // middle.
        indicator.setX(VideoUtils.getScreenWidth(context) / 2 - indicator.getWidth() / 2);

        // 时间位置
        indicatorTimeView.setX(indicator.getX() + VideoUtils.dpToPx(2));
        // Stays hidden until showHandles makes it visible.
        setVisibility(INVISIBLE);

        // Adding in this order draws the indicator and both labels above the handles.
        addView(leftHandle);
        addView(rightHandle);
        addView(indicator);
        addView(indicatorTimeView);
        addView(durationView);

        edgeThreshold = VideoUtils.getScreenWidth(context) / 6;
        halfViewport = VideoUtils.getScreenWidth(context)/ 2;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (recyclerView == null)
            return;

        // The masks span the recycler's vertical band; onDraw overwrites their left and right
        // edges on each draw.
        maskRect = new RectF(left, recyclerView.getTop(), right, recyclerView.getBottom());
        // Insets the box top by half the stroke plus one so the stroke isn't clipped; with a 3 px
        // stroke, topY = recycler top + 1 + 1.
        int strokeOffset = (int) Math.ceil(paint.getStrokeWidth());
        topY = recyclerView.getTop() + strokeOffset / 2 + 1;
        bottomY = recyclerView.getBottom() - 1;
        selectRect = new RectF(left, topY, right, bottomY);

        // Top and bottom padding of both handles is set to the gap between this view's top and the
        // recycler's top.
        int paddingTop = Math.abs(top - recyclerView.getTop());
        leftHandle.setPadding(leftHandle.getPaddingLeft(), paddingTop, leftHandle.getPaddingRight(), paddingTop);
        rightHandle.setPadding(rightHandle.getPaddingLeft(), paddingTop, rightHandle.getPaddingRight(), paddingTop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Advances any running auto-scroll by one step before drawing the selection.
        if (scroller != null && recyclerView != null && !scroller.isFinished()) {
            scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            // 如果已到尽头，则取消滚动
            int deltaX = x - lastScrollX;
            lastScrollX = x;

            // canScrollBy returning true means the move is refused, so auto-scroll stops at the
            // limit; otherwise the strip and the held handle's move routine both get the same
            // delta, and another frame is requested.
            if (canScrollBy(deltaX)) {
                scroller.forceFinished(true);
            } else if (deltaX != 0) {
                recyclerView.scrollBy(deltaX, 0);
                if (dragTarget == TOUCH_LEFT_HANDLE) {
                    moveLeftHandle(deltaX);
                } else if (dragTarget == TOUCH_RIGHT_HANDLE) {
                    moveRightHandle(deltaX);
                }
                postInvalidate();
            }
        }

        // The frames at index 50 from each end are used as the content bounds, so these reads need
        // more than 100 frames in the list.
        List<BFrame> frames = frameManager.getFrames();
        BFrame firstContentFrame = frames.get(50);
        BFrame lastContentFrame = frames.get(frames.size() - 50 - 1);

        if (firstContentFrame == null || lastContentFrame == null) {
            return;
        }

        int contentLeft = positionToX(firstContentFrame.posInRv);
        // Right content edge is the last frame's start plus its indicRight - indicLeft width.
        int contentRight = positionToX(lastContentFrame.posInRv + (lastContentFrame.indicRight - lastContentFrame.indicLeft));

        if (getHandleLeftPosition() == noPosition)
            return;

        // The box is widened by 8 px on each side of the handle positions.
        int startX = positionToX(getHandleLeftPosition()) - 8;
        int endX = positionToX(getHandleRightPosition()) + 8;

        selectRect.left = startX;
        selectRect.right = endX;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        canvas.drawRect(selectRect, paint);

        // Left mask runs from the content start to the box; with contentLeft 100 and startX 300 it
        // covers x 100 to 300.
        maskRect.left = contentLeft;
        maskRect.right = startX;
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(maskRect, paint);

        // Right mask runs from the box's right edge to the content end.
        maskRect.left = endX;
        maskRect.right = contentRight;
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(maskRect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    // Any touch pauses playback and returns to edit mode, so later scrolls seek
                    // again.
                    if (videoMode != MODE_EDIT) {
                        videoMode = MODE_EDIT;
                        if (videoControlListener != null)
                            videoControlListener.onPause2();
                    }

                    // The left handle is tested first, so a touch over both goes to the left one.
                    if (handlesVisible) {
                        if (hitTestHandle(leftHandle, x)) {
                            dragTarget = TOUCH_LEFT_HANDLE;
                            if (handleTouchListener != null)
                                handleTouchListener.onHandleTouched();
                        } else if (hitTestHandle(rightHandle, x)) {
                            dragTarget = TOUCH_RIGHT_HANDLE;
                            if (handleTouchListener != null)
                                handleTouchListener.onHandleTouched();
                        }
                    } else {
                        dragTarget = TOUCH_NONE;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // lastTouchX was set to the DOWN x at the end of the previous event, so the
                    // first move's delta is measured from the touch-down point.
                    float deltaX = x - lastTouchX;
                    if (dragTarget == TOUCH_LEFT_HANDLE) {
                        dragHandle(leftHandle, deltaX, lastTouchX, x);
                    }
                    if (dragTarget == TOUCH_RIGHT_HANDLE) {
                        dragHandle(rightHandle, deltaX, lastTouchX, x);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    //设置锚定
                    if (dragTarget == TOUCH_LEFT_HANDLE) {
                        alignLeftHandleToCenter();
                        if (handleTouchListener != null)
                            handleTouchListener.onHandleReleased(x - downX);
                    } else if (dragTarget == TOUCH_RIGHT_HANDLE) {
                        alignRightHandleToCenter();
                        if (handleTouchListener != null)
                            handleTouchListener.onHandleReleased(x - downX);
                    }

                    // dragTarget is cleared 300 ms later rather than now; until then onScrolled
                    // skips its seek and bounds clamping, so the snap scroll above is not turned
                    // into a seek.
                    if (dragTarget != TOUCH_NONE) {
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // A callback that fires after the view has left the window changes
                                // nothing.
                                if (detached)
                                    return;

                                dragTarget = TOUCH_NONE;
                            }
                        }, 300);
                    }
                    lastTouchX = -1;
                    if (scroller != null && !scroller.isFinished()) {
                        scroller.forceFinished(true);
                    }

                    // Returns the indicator to the screen centre and drops its anchor tag.
                    setIndictorByPosition(0);
                    break;
            }
            lastTouchX = x;
        return dragTarget != TOUCH_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX();
        return hitTestHandle(rightHandle, x) || hitTestHandle(leftHandle, x);
    }

    /**
     * Either starts an edge auto-scroll or moves the handle directly by deltaX.
     */
    private void dragHandle(View handle, float deltaX, float lastTouchX, float x) {
        if (scroller == null) {
            scroller = new Scroller(getContext(), new LinearInterpolator());
        }

        //滑动暂停
        if (!scroller.isFinished()) {
            if (x > getLeft() + edgeThreshold && x < getRight() - edgeThreshold) {
                scroller.forceFinished(true);
            }
            return;
        }

        float newX = handle.getX() + deltaX;
        float move = x - lastTouchX;

        // Near the right edge and moving right by more than 1 px, it scrolls toward the end: with
        // total width 5000, scrollX 1000 and view width 1080, distance = 9000 and duration =
        // ceil(9000 / 1188) = 8, run as 8000 ms.
        if (Math.abs(newX - getRight()) <= edgeThreshold && move > 1) {

            if (scroller.isFinished()) {
                int lastX = scrollX;
                lastScrollX = lastX;
                int distanceX = frameManager.measureTotalWidth() * 2 - scrollX; //移动到最后
                int duration = (int) Math.ceil(distanceX * 1f / (getWidth() * 1.1f)); //计算滑过整个屏幕所需的时间
                scroller.startScroll(lastX, 0, distanceX, 0, duration * 1000);
                postInvalidate();
            }
        } else if (Math.abs(newX + handle.getWidth() - getLeft()) <= edgeThreshold && move < -1) {

            int lastX = scrollX;
            lastScrollX = lastX;
            // Uses the same distance and duration as the rightward case, run in the negative
            // direction.
            int distanceX = frameManager.measureTotalWidth() * 2 - scrollX; //移动到最后
            int duration = (int) Math.ceil(distanceX * 1f / (getWidth() * 1.1f)); //计算滑过整个屏幕所需的时间

            if (scroller.isFinished()) {
                scroller.startScroll(lastX, 0, -distanceX, 0, duration * 1000);
                postInvalidate();
            }
        } else {
            if (handle == leftHandle) {
                moveLeftHandle((int) deltaX);
            } else if (handle == rightHandle) {
                moveRightHandle((int) deltaX);
            }
        }
    }

    /**
     * Both edges count as hits; an invisible handle is never hit.
     */
    public boolean hitTestHandle(View handle, float x) {
        return handle.getVisibility() == VISIBLE && x >= handle.getX() && x <= handle.getX() + handle.getWidth();
    }

    // 左手柄相对当前位置移动deltaX
    public void moveLeftHandle(int deltaX) {
        if (deltaX == 0)
            return;

        if (canScrollBy(deltaX)) {
            if (scroller != null && !scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        }else {
            // 移动手柄以及scrollview
            int pos = getHandleLeftPosition() + deltaX;
            if (pos < getHandleRightPosition()) {
                if (frameManager.moveLeftHandle(deltaX)) {
                    frameManager.extendHead(deltaX);
                    frameManager.updateRuler();
                    syncScrollOffset();
                    setHandleLeftByPosition(pos);

                    recyclerView.scrollBy(-deltaX, 0);

                    if (videoControlListener != null) {
                        long time = frameManager.getLeftHandle().indicLeftTime;
                        videoControlListener.onSeek(time);
                    }
                }
            }
            // The indicator anchors to the left handle even when the move was rejected.
            setIndictorByPosition(1);
        }
    }

    // 右手柄相对当前位置移动deltaX
    public void moveRightHandle(int deltaX) {
        if (deltaX == 0)
            return;

        if (canScrollBy(deltaX)) {
            if (scroller != null && !scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        }else {
            // 移动手柄以及scrollview
            int pos = getHandleRightPosition() + deltaX;
            if (pos > getHandleLeftPosition()) {
                if (frameManager.moveRightHandle(deltaX)) {
                    frameManager.updateRuler();
                    syncScrollOffset();
                    setHandleRightByPosition(pos);

                    if (videoControlListener != null) {
                        long time = frameManager.getRightHandle().indicRightTime;
                        videoControlListener.onSeek(time);
                    }
                }
            }

            setIndictorByPosition(2);
        }
    }

    /**
     * The layout manager must be a LinearLayoutManager or the cast throws. Removing the listener
     * before adding it keeps a repeated bind from registering it twice.
     */
    public void bindRecyclerView(RecyclerView recyclerView, PaddedFrameAdapter frameManager) {
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
        this.frameManager = frameManager;
        this.ruler = frameManager.getRuler();
    }

    /**
     * Re-places both handles at their stored positions after scrollX changes; the right-handle
     * setter also refreshes the duration label.
     */
    public void refreshHandles() {
        setHandleLeftByPosition(getHandleLeftPosition());
        setHandleRightByPosition(getHandleRightPosition());
        invalidate();
    }

    /**
     * 显示手柄，并把左右手柄放到指定位置
     */
    public void showHandles(int startTime, int endTime) {
        setVisibility(VISIBLE);
        syncScrollOffset();
        setHandleLeftByPosition(startTime);
        setHandleRightByPosition(endTime);
        invalidate();
    }

    /**
     * noPosition makes onDraw skip the selection box and masks.
     */
    public void hideHandles() {
        // 同步滚动偏移
        syncScrollOffset();
        setHandleLeftByPosition(noPosition);
        setHandleRightByPosition(noPosition);
        invalidate();
    }

    // 由第一个可见帧在列表中的位置与其视图横坐标之差得出滚动偏移
    public void syncScrollOffset() {
        int firstPos = layoutManager.findFirstVisibleItemPosition();// 第一个可见位置
        // With no visible item or no matching frame, scrollX keeps its old value.
        if (firstPos == RecyclerView.NO_POSITION) {
            return;
        }
        List<BFrame> frames = frameManager.getFrames();
        if (frames == null || firstPos < 0 || firstPos >= frames.size())
            return;

        BFrame firstFrame = frames.get(firstPos);

        // 第一个可视的帧跟屏幕的横坐标的差值
        scrollX = firstFrame.posInRv - (int) layoutManager.findViewByPosition(firstPos).getX();

        refreshHandles();
    }

    public int getFirstVisiablePos() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    /**
     * With scrollX 1240, position 1500 maps to view x 260.
     */
    public int positionToX(int position) {
        return position - scrollX;
    }

    public void setHandleLeftByPosition(int pos) {
        if (handlesVisible) {
            leftHandle.setVisibility(VISIBLE);
        } else {
            leftHandle.setVisibility(INVISIBLE);
        }
        leftHandle.setTag(pos);
        int x = positionToX(pos);

        // Places the left handle so its right edge sits on the position.
        leftHandle.setX(x - leftHandle.getWidth());
    }

    public void setHandleRightByPosition(int pos) {
        if (handlesVisible) {
            rightHandle.setVisibility(VISIBLE);
        } else {
            rightHandle.setVisibility(INVISIBLE);
        }

        rightHandle.setTag(pos);
        int x = positionToX(pos);
        // Places the right handle so its left edge sits half an indicator width right of the
        // position.
        rightHandle.setX(x + indicator.getWidth() / 2);

        // The label shows the absolute time between the handles, divided by 1000 before
        // formatting, and sits 3 dp left of the right handle and 5 dp below the recycler's top.
        long start = ruler.position2time(getHandleLeftPosition());
        long end = ruler.position2time(getHandleRightPosition());
        long duration = Math.abs(end - start);
        durationView.setText(VideoUtils.formatDuration(duration / 1000));
        durationView.setX(rightHandle.getX() - durationView.getWidth() - VideoUtils.dpToPx(3));
        durationView.setY(recyclerView.getY() + VideoUtils.dpToPx(5));
    }

    /**
     * 0 居中 1锚定左手柄 2锚定右手柄
     */
    public void setIndictorByPosition(int category) {
        if (handlesVisible) {
            indicator.setVisibility(VISIBLE);
        } else {
            indicator.setVisibility(INVISIBLE);
        }
        switch (category) {
            case 0:
                indicator.setTag(null);
                indicator.setX(VideoUtils.getScreenWidth(getContext()) / 2 - indicator.getWidth() / 2);
                break;
            case 1:
                //这里是左锚定
                indicator.setTag(getHandleLeftPosition());
                indicator.setX(leftHandle.getX() + leftHandle.getWidth());
                break;
            case 2:
                //这里是右锚定
                indicator.setTag(getHandleRightPosition());
                indicator.setX(rightHandle.getX());
                break;
            default:
                indicator.setTag(null);
                indicator.setX(VideoUtils.getScreenWidth(getContext()) / 2 - indicator.getWidth() / 2);
        }

        indicatorTimeView.setX(indicator.getX() + VideoUtils.dpToPx(2));
    }

    /**
     * Returns 0 while the tag has never been set.
     */
    public int getHandleLeftPosition() {
        Object ret = leftHandle.getTag();
        return ret == null ? 0 : (int) ret;
    }

    public int getHandleRightPosition() {
        Object ret = rightHandle.getTag();
        return ret == null ? 0 : (int) ret;
    }

    public int getIndictorPos() {
        Object obj = indicator.getTag();
        return obj == null ? getWindowMiddlePos() : (int) obj;
    }

    /**
     * With scrollX 1240 on a 1080 px wide screen, this gives 1780.
     */
    public int getWindowMiddlePos() {
        return scrollX + VideoUtils.getScreenWidth(recyclerView.getContext()) / 2;
    }

    /**
     * Returns true when the proposed move must be refused. Moves that cross the other handle, or
     * that press against the clip start or end, are refused; growing moves are otherwise allowed
     * without further checks. Remaining moves, including any nonzero delta with no handle held,
     * are refused if the selection would map to less than maxSelectTimeUs.
     */
    private boolean canScrollBy(int deltaX) {

        if (deltaX == 0)
            return false;

        int pos1 = getHandleLeftPosition();
        int pos2 = getHandleRightPosition();
        if (dragTarget == TOUCH_RIGHT_HANDLE) {
            BFrame frame = frameManager.getRightHandle();
            pos2 = getHandleRightPosition() + deltaX;
            if (pos2 <= getHandleLeftPosition())
                return true;

            if (Math.abs(frame.bClip.bVideo.duration - frame.indicRightTime) <= minClipTimeUs && deltaX > 0)
                return true;

            if (deltaX > 0)
                return false;
        } else if (dragTarget == TOUCH_LEFT_HANDLE) {
            BFrame frame = frameManager.getLeftHandle();
            pos1 = getHandleLeftPosition() + deltaX;
            if (pos1 >= getHandleRightPosition())
                return true;

            if (frame.indicLeftTime <= minClipTimeUs && deltaX < 0)
                return true;

            if (deltaX < 0)
                return false;
        }


        // Example: if the proposed positions map to 0.2 s and 1.1 s, the 0.9 s difference is below
        // the limit and the move is refused.
        long leftTime = ruler.position2time(pos1);
        long rightTime = ruler.position2time(pos2);
        return rightTime - leftTime < maxSelectTimeUs;
    }

    public void alignLeftHandleToCenter(){

        // Scrolls by the gap between the handle and the window middle plus 1; with the handle at
        // 1500 and the middle at 1780 it calls scrollBy(-279).
        recyclerView.scrollBy(getHandleLeftPosition() - getWindowMiddlePos() + 1, 0);

    }

    public void alignRightHandleToCenter(){

        recyclerView.scrollBy(getHandleRightPosition() - getWindowMiddlePos() - 1, 0);

    }

    /**
     * Scrolls so the first content frame's start lands at the view's horizontal middle.
     */
    public void scrollToStart() {
        int offset = frameManager.getFirstContentFrame().posInRv;
        scrollToOffset(offset - halfViewport);
    }

    public void scrollToEnd() {
        BFrame frame = frameManager.getLastContentFrame();
        int offset = frame.posInRv + (frame.indicRight - frame.indicLeft);
        scrollToOffset(offset - halfViewport);
    }

    /**
     * Relative scroll; scrollX itself is updated by the scroll listener as the recycler reports
     * dx.
     */
    public void scrollToOffset(int offset) {
        recyclerView.scrollBy(offset - scrollX, 0);
    }

    /**
     * Keeps scrollX in step by adding each dx, then re-places the handles and updates the time
     * label. With no handle held, edit mode seeks to the centre time and the strip is clamped to
     * the content bounds.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            scrollX = scrollX + dx;
            refreshHandles();

            // 显示时间值
            long time = ruler.position2time(getIndictorPos());
            indicatorTimeView.setText(VideoUtils.formatDuration(time / 1000));

            if (dragTarget == TOUCH_NONE) {
                if (videoMode == MODE_EDIT && videoControlListener != null) {
                    videoControlListener.onSeek(ruler.position2time(scrollX + halfScreenWidth));
                }
            }else {
                return;
            }

            BFrame firstContentFrame = frameManager.getFirstContentFrame();
            BFrame lastContentFrame = frameManager.getLastContentFrame();

            if (firstContentFrame != null && lastContentFrame != null) {
                // If the centre line is left of the first content frame, any scrolling stops and
                // the strip snaps back to the start.
                if (scrollX + halfViewport < firstContentFrame.posInRv) {
                    if (scroller != null && !scroller.isFinished()) {
                        scroller.forceFinished(true);
                    }
                    RvObClipEditView.this.recyclerView.stopScroll();
                    scrollToStart();
                }else if (scrollX + halfViewport > lastContentFrame.posInRv + (lastContentFrame.indicRight - lastContentFrame.indicLeft)) {
                    if (scroller != null && !scroller.isFinished()) {
                        scroller.forceFinished(true);
                    }

                    RvObClipEditView.this.recyclerView.stopScroll();
                    scrollToEnd();
                }
            }
        }
    };

    public void setVideoMode(int mode) {
        videoMode = mode;
    }

    public int getTouchMode() {
        return dragTarget;
    }

    /**
     * Switches to play mode so scroll events from setPlayingTime don't seek the player back.
     */
    public void onPlaybackStart(long position) {
        // 设置模式
        videoMode = MODE_PLAY;
        lastPlayingPos = -1;
    }

    /**
     * Scrolls so the given time sits under the screen centre, using its strip position minus half
     * the screen width.
     */
    public void setPlayingTime(long position) {
        int offset = timeToPosition(position) - halfScreenWidth;
        scrollToOffset(offset);
        lastPlayingPos = offset;
    }

    /**
     * create a Parcelable containing information about this instance.
     *
     * @return The Parcelable containing information about this instance.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("mXScrolled", scrollX);
        return bundle;
    }


    /**
     * Restore the state from a previously created Parcelable.
     *
     * @param state The Parcelable containing information about a previous state of this instance.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state != null && state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            scrollX = bundle.getInt("mXScrolled");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    public int timeToPosition(long timeUs) {
        return ruler.time2position(timeUs);
    }

    public long positionToTime(int position) {
        return ruler.position2time(position);
    }

    /**
     * onHandleTouched fires when a touch-down lands on a handle; onHandleReleased gets the
     * finger's x travel from touch-down to release.
     */
    public interface OnHandleTouchListener {

        void onHandleTouched();

        void onHandleReleased(float dX);

    }

    /**
     * Both listeners are optional; every use checks for null.
     */
    private PlaybackListener2 videoControlListener;
    private OnHandleTouchListener handleTouchListener;


    public void setObViewListener(OnHandleTouchListener l) {
        handleTouchListener = l;
    }


    public void setOnVideoControlListener(PlaybackListener2 playbackListener2) {
        videoControlListener = playbackListener2;
    }


}
