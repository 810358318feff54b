/*
 * Overlay drawn above a frame-strip RecyclerView that shows two trim handles, a white frame around
 * the selected span, dimming over the rest of the clip, and a centre indicator with time labels.
 * All positions are in RecyclerView content pixels (BFrame.posInRv). xScrolled follows the list's
 * horizontal scroll, and positionToX subtracts it to get an on-screen x. Handle positions live in
 * the handle views' tags and become times through BRuler, then display times through
 * toDisplayTime. bindRecyclerView must run before layout, drawing or touch, because those paths
 * use recyclerView, clipAdapter and ruler. Dragging a handle into an edge zone starts a Scroller
 * that each onDraw advances through continueScroll, scrolling the list and the handle together
 * while videoControlListener receives seeks.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import app.player.FrameListAdapter;
import app.player.PlaybackListener2;
import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditUtil;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.bean.BRuler;

import java.util.List;

public class RvObClipChooseView extends FrameLayout implements PositionMapper {

    //文本部分
    public static final int textSizePx = VideoUtils.dpToPx(10);
    public static final int spacing = VideoUtils.dpToPx(10);
    public static final int offset = VideoUtils.dpToPx(7);

    //绘制高亮区域的画笔
    public Paint strokePaint;

    //高亮区域边框宽度
    protected static int strokeWidth;

    //绘制文本的画笔
    protected Paint textPaint;

    //绘制高亮区域的矩阵和暗色区域矩阵
    RectF strokeRect, dimRect;

    /**
     * -1 means no handle, 0 the left handle and 1 the right handle being dragged. While it is set,
     * scroll-driven seeking is skipped and onTouchEvent consumes events.
     */
    public int selectedHandle = -1;
    protected Rect clipRect = new Rect();

    //一个剪辑项目中 视图是用什么模式
    //1: play  2: edit
    int videoMode = 2;

    //控制其他组件的监听器，通过它们对音频和视频进行操作
    PlaybackListener2 videoControlListener;

    int highlightColor = Color.parseColor("#44f8f8ff");
    int dimColor = Color.parseColor("#9e131313");

    //RecyclerView 已滚动的横向距离
    int xScrolled;

    int viewWidth;

    /**
     * Recycler top and bottom moved inward by half the stroke width, so a stroke centred on these
     * lines stays inside the strip.
     */
    public int strokeTop, strokeBottom;

    boolean showHandle = true;

    //最后滑到的位置。
    float lastX = -1f;

    /**
     * Raw action of the most recent touch event seen by onTouchEvent.
     */
    public int lastAction;

    /**
     * Keeps xScrolled and the handles in step with the list, and seeks to whatever sits under the
     * screen centre.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Accumulated from deltas, so it is only correct if every scroll reaches this
            // listener; syncScrollToPosition recomputes it from the layout.
            xScrolled += dx;
            // Re-places both handles at their stored content positions, so they move with the
            // frames.
            refreshHandles();

            // Seeking is skipped during a handle drag, because the drag does its own seeking, and
            // also with no ruler or while seekIntercept is set.
            if (selectedHandle != -1 || ruler == null || seekIntercept) {
                return;
            }

            // Content position under the screen centre. For example, xScrolled 300 on a 1080 px
            // screen gives 300 + 540 = 840.
            long time = ruler.position2time(xScrolled + VideoUtils.getScreenWidth(RvObClipChooseView.this.recyclerView.getContext()) / 2);
            if (videoMode == 2) {
                if (videoControlListener != null) {
                    videoControlListener.onSeek(time);
                }
            }
            onSeekTime(time);
            // Only the label uses display time; onSeek and onSeekTime received the ruler time.
            time = toDisplayTime(time);
            middleTimeText.setText(VideoUtils.formatDuration(time / 1000));
        }
    };

    RvObClipChooseView.HandleListener handleListener;

    LinearLayoutManager layoutManager;

    BRuler ruler;

    private boolean middleTimeVisible;

    private View leftHandle;
    private View rightHandle;
    private View indicator;

    public RecyclerView recyclerView;
    FrameListAdapter clipAdapter;

    private TextView handleTimeText;
    private TextView middleTimeText;

    /**
     * One sixth of the screen width, for example 180 px on a 1080 px screen. It is the edge zone
     * in which dragging a handle starts auto-scroll.
     */
    float edgeThreshold;
    /**
     * Created lazily in dragHandle and advanced only from onDraw through continueScroll.
     */
    Scroller scroller;
    /**
     * Last Scroller x already applied, so continueScroll scrolls the list by the new delta only.
     */
    int scrollStartX;
    /**
     * When true, toDisplayTime returns ruler time unchanged.
     */
    boolean useStandTime;

    public RvObClipChooseView(@NonNull Context context) {
        this(context, null);
    }

    public RvObClipChooseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RvObClipChooseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read before initViews because strokePaint takes its width from this field.
        strokeWidth = context.getResources().getDimensionPixelSize(EditorResources.DimenRes2.edit_preview_track_border_stroke_width);
        initViews(context);
    }

    public int getxScrolled() {
        return xScrolled;
    }

    public void initViews(Context context) {
        // FrameLayout skips onDraw by default; the dimming and the auto-scroll stepping in
        // continueScroll both depend on onDraw running.
        setWillNotDraw(false);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSizePx);
        textPaint.setStrokeWidth(1);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setColor(highlightColor);

        // Both labels come from the same layout without being attached; addView below attaches
        // them.
        middleTimeText = (TextView) LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_upper_video_handle_time, this, false);
        handleTimeText = (TextView) LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_upper_video_handle_time, this, false);

        leftHandle = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_upper_video_handle_left, this, false);
        leftHandle.setVisibility(View.VISIBLE);
        rightHandle = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_upper_video_handle_right, this, false);
        rightHandle.setVisibility(View.VISIBLE);

        // Centre indicator line, 2dp wide with 6dp top and bottom margins.
        indicator = new ImageView(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            indicator.setTranslationZ(VideoUtils.dpToPx(5));
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(VideoUtils.dpToPx(2), RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = VideoUtils.dpToPx(6);
        lp.bottomMargin = VideoUtils.dpToPx(6);
        indicator.setLayoutParams(lp);
        indicator.setVisibility(View.VISIBLE);
        indicator.setBackgroundResource(EditorResources.DrawableIds.upper_shape_roundrect_white);
        // Before layout getWidth returns 0, so this places the indicator at the plain screen
        // centre; setIndictorByPosition(0) later centres it using its real width.
        indicator.setX(VideoUtils.getScreenWidth(context) / 2 - indicator.getWidth() / 2);
        middleTimeText.setX(indicator.getX() + VideoUtils.dpToPx(2));

        // Hidden until showHandlesAt makes it visible.
        setVisibility(INVISIBLE);
        // The add order sets the drawing order: handles first, then the indicator, then the labels
        // on top.
        addView(leftHandle);
        addView(rightHandle);
        addView(indicator);
        addView(middleTimeText);
        addView(handleTimeText);

        edgeThreshold = VideoUtils.getScreenWidth(context) / 6;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is built only once a RecyclerView is bound; onDraw later overwrites the
        // horizontal edges of both rects.
        if (recyclerView != null) {


            viewWidth = Math.abs(right - left);


            dimRect = new RectF(left, recyclerView.getTop(), right, recyclerView.getBottom());
            // For example, a stroke width of 3 gives ceil 3 and an inset of 3 / 2 = 1 px on each
            // side.
            int strokeWidthInt = (int) Math.ceil(strokePaint.getStrokeWidth());
            strokeTop = recyclerView.getTop() + strokeWidthInt / 2;
            strokeBottom = recyclerView.getBottom() - strokeWidthInt / 2;
            strokeRect = new RectF(left, strokeTop, right, strokeBottom);

            // Pads the handles vertically by the gap between this view's top and the strip's top,
            // so their content lines up with the strip.
            int handlePadding = Math.abs(top - recyclerView.getTop());
            leftHandle.setPadding(leftHandle.getPaddingLeft(), handlePadding, leftHandle.getPaddingRight(), handlePadding);
            rightHandle.setPadding(rightHandle.getPaddingLeft(), handlePadding, rightHandle.getPaddingRight(), handlePadding);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Stepping the Scroller here lets each frame advance the auto-scroll; continueScroll posts
        // another invalidate, so the steps continue until the Scroller finishes or is blocked.
        continueScroll();
        List<BFrame> frames = clipAdapter.getFrames2();

        // Reads the second entry and the second-to-last entry as the clip's first and last frames.
        BFrame firstFrame = frames.get(1);
        BFrame lastFrame = frames.get(frames.size() - 2);
        if (firstFrame != null && lastFrame != null) {
            // Nothing is drawn unless the screen centre lies in [first frame start, last frame
            // end), where the end is posInRv + indicRight - indicLeft.
            if (getWindowMiddlePos() < firstFrame.posInRv || getWindowMiddlePos() >= lastFrame.posInRv + lastFrame.indicRight - lastFrame.indicLeft) {
                return;
            }
        } else {
            return;
        }

        //被遮挡部分
        int dimLeft = positionToX(firstFrame.posInRv);
        int dimRight = positionToX(lastFrame.posInRv + lastFrame.indicRight - lastFrame.indicLeft);
        int boundLeft = positionToX(getHandleLeftPosition()) - 8;
        int boundRight = positionToX(getHandleRightPosition()) + 8;
        strokeRect.left = boundLeft;
        strokeRect.right = boundRight;
        // The one paint is reused, so style and colour are set before each drawRect; it ends as
        // FILL_AND_STROKE in dimColor.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        canvas.drawRect(strokeRect, strokePaint);
        dimRect.left = dimLeft;
        dimRect.right = boundLeft;

        strokePaint.setColor(dimColor);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(dimRect, strokePaint);
        dimRect.left = boundRight;
        dimRect.right = dimRight;

        strokePaint.setColor(dimColor);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(dimRect, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {

        lastAction = me.getAction();
        float moveX = me.getX();

        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch leaves play mode: the view switches back to edit mode and asks the
                // listener to pause.
                if (videoMode != 2) {
                    videoMode = 2;
                    if (videoControlListener != null) {
                        videoControlListener.onPause2();

                    }
                }

                if (showHandle) {
                    // Hit testing uses x only. A touched handle becomes selected, and playback
                    // seeks to its time at once.
                    if (isTouchOnHandle(leftHandle, moveX)) {

                        selectedHandle = 0;
                        long lp = ruler.position2time(getHandleLeftPosition());
                        videoControlListener.onSeek(lp);
                        onSeekTime(lp);
                    } else if (isTouchOnHandle(rightHandle, moveX)) {

                        selectedHandle = 1;
                        long lp = ruler.position2time(getHandleRightPosition());
                        videoControlListener.onSeek(lp);
                        onSeekTime(lp);
                    }
                } else {

                    selectedHandle = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta from the previous event's x; lastX is updated after every event at the end
                // of this method.
                float dx = moveX - lastX;
                if (selectedHandle == 0) {

                    dragHandle(leftHandle, dx, lastX, moveX);
                }
                if (selectedHandle == 1) {

                    dragHandle(rightHandle, dx, lastX, moveX);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the list scrolls until the released handle sits under the screen
                // centre, and playback seeks to that handle's time.
                if (selectedHandle == 0) {

                    smoothScrollToLeftHandle();
                    long lp = ruler.position2time(getHandleLeftPosition());
                    videoControlListener.onSeek(lp);
                    onSeekTime(lp);
                } else if (selectedHandle == 1) {

                    smoothScrollToRightHandle();
                    long rp = ruler.position2time(getHandleRightPosition());
                    videoControlListener.onSeek(rp);
                    onSeekTime(rp);
                }
                selectedHandle = -1;
                lastX = -1;
                // Stops any edge auto-scroll so it does not keep running after the finger lifts.
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }

                if (handleListener != null) {
                    handleListener.onHandle(0);
                }
                // Returns the indicator to the screen centre and clears its tag.
                setIndictorByPosition(0);
                break;
        }
        lastX = moveX;
        // Events are consumed only while a handle is selected, so a down away from the handles
        // returns false and the rest of that gesture goes elsewhere.
        return selectedHandle != -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent me) {
        float moveX = me.getX();
        // Takes the gesture from children only when x lands on a visible handle; y is not checked.
        return isTouchOnHandle(rightHandle, moveX) || isTouchOnHandle(leftHandle, moveX);
    }

    public void setUseStandTime(boolean useStandTime) {
        this.useStandTime = useStandTime;
    }

    public void setShowHandle(boolean showHandle) {
        this.showHandle = showHandle;
        if (showHandle) {

            this.leftHandle.setVisibility(View.VISIBLE);
            this.rightHandle.setVisibility(View.VISIBLE);
        } else {

            this.leftHandle.setVisibility(View.GONE);
            this.rightHandle.setVisibility(View.GONE);
        }
    }

    public void setShowMiddleTime(boolean b) {
        middleTimeVisible = b;
        if (b) {

            middleTimeText.setVisibility(View.VISIBLE);
        } else {

            middleTimeText.setVisibility(View.INVISIBLE);
        }
    }

    private boolean seekIntercept;

    public void setSeekIntercept(boolean seekIntercept) {
        this.seekIntercept = seekIntercept;
    }

    /**
     * Chooses between three behaviours: wait out a running auto-scroll, start an auto-scroll at an
     * edge, or move the handle by dx.
     */
    private void dragHandle(View handle, float dx, float lastX, float moveX) {
        if (scroller == null) {

            scroller = new Scroller(getContext(), new LinearInterpolator());
        }
        // While auto-scroll runs, finger motion does not move the handle; moving back out of both
        // edge zones stops the scroll.
        if (!scroller.isFinished()) {
            if (moveX > getLeft() + edgeThreshold && moveX < getRight() - edgeThreshold) {
                scroller.forceFinished(true);
            }
            return;
        }

        float dxRaw = moveX - lastX;
        float handleNextX = handle.getX() + dx;

        // Right edge case: the handle's next x is within edgeThreshold of the right edge and the
        // finger moved right by more than 1 px.
        if (Math.abs(handleNextX - getRight()) <= edgeThreshold && dxRaw > 1) {
            if (scroller.isFinished()) {


                // The distance is twice the total strip width minus xScrolled, and the duration is
                // ceil(distance / (1.1 × width)) seconds. For example, a total of 5000 with
                // xScrolled 1000 gives 9000 px; at width 1080 that is 9000 / 1188 ≈ 7.58, so 8 s.
                int distance = clipAdapter.measureTotalWidth() * 2 - xScrolled;
                int duration = (int) Math.ceil(distance * 1f / (1.1f * getWidth()));
                scrollStartX = xScrolled;
                scroller.startScroll(scrollStartX, 0, distance, 0, duration * 1000);
                postInvalidate();
            }
        } else if (Math.abs(handleNextX + handle.getWidth() - getLeft()) <= edgeThreshold && dxRaw < -1) {
            int distance = clipAdapter.measureTotalWidth() * 2 - xScrolled;
            int duration = (int) Math.ceil(distance * 1f / (1.1f * getWidth()));
            scrollStartX = xScrolled;
            if (scroller.isFinished()) {
                scroller.startScroll(scrollStartX, 0, -distance, 0, duration * 1000);
                postInvalidate();
            }
        } else {

            // Outside the edge zones the handle moves by dx truncated to an int.
            if (handle == this.leftHandle) {

                moveLeftHandle((int) dx);
            } else if (handle == this.rightHandle) {

                moveRightHandle((int) dx);
            }
        }
    }


    /**
     * Applies the Scroller's new delta to the list and to the selected handle alike, so the handle
     * keeps its screen x while the content slides under it.
     */
    protected void continueScroll() {

        if (scroller != null && recyclerView != null && !scroller.isFinished()) {
            scroller.computeScrollOffset();

            int currentX = scroller.getCurrX();
            int deltaX = currentX - scrollStartX;
            scrollStartX = currentX;


            // Stops once the selected handle cannot move further; with no handle selected
            // isMoveBlocked returns false, and the scroll runs to its end.
            if (isMoveBlocked(deltaX)) {

                Log.e("RvObView", "===> forceFinished");
                scroller.forceFinished(true);
            } else {
                if (deltaX != 0) {
                    recyclerView.scrollBy(deltaX, 0);
                    if (selectedHandle == 0) {

                        moveLeftHandle(deltaX);
                    } else if (selectedHandle == 1) {

                        moveRightHandle(deltaX);
                    }
                    postInvalidate();
                }
            }
        }
    }

    /**
     * Horizontal hit test that only counts visible handles.
     */
    public boolean isTouchOnHandle(View handle, float moveX) {
        boolean touched = ((handle.getVisibility() == View.VISIBLE) && (moveX >= handle.getX() && moveX <= handle.getX() + handle.getWidth()));
        return touched;
    }

    /**
     * Adds distance to the stored content position unless blocked, and seeks to the new time when
     * a listener is set. The indicator is pinned to the left handle even when blocked, but not
     * when distance is 0.
     */
    public void moveLeftHandle(int distance) {
        if (distance == 0) {
            return;
        }

        boolean blocked = isMoveBlocked(distance);
        if (!blocked) {
            int lp = getHandleLeftPosition();
            lp = lp + distance;
            setHandleLeftByPosition(lp);

            if (videoControlListener != null) {
                long time = ruler.position2time(lp);

                videoControlListener.onSeek(time);
                onSeekTime(time);
            }
        }
        setIndictorByPosition(1);
    }

    public void moveRightHandle(int distance) {
        if (distance == 0) {
            return;
        }
        boolean blocked = isMoveBlocked(distance);
        if (!blocked) {
            int rp = getHandleRightPosition();
            rp = rp + distance;
            setHandleRightByPosition(rp);

            if (videoControlListener != null) {
                long time = ruler.position2time(rp);

                videoControlListener.onSeek(time);
                onSeekTime(time);
            }
        }
        setIndictorByPosition(2);
    }

    /**
     * Checks only the selected handle. The right handle must stay after the left one and at least
     * 5 px before the last frame's posInRv + indicRight; the left handle must stay before the
     * right one and not before the first frame's posInRv. For both, the display-time span must
     * stay at least 1000000.
     */
    private boolean isMoveBlocked(int distance) {

        boolean blocked = false;
        if (distance != 0) {
            if (selectedHandle == 1) {
                BFrame lastFrame = clipAdapter.getLastFrame();
                int nextPos = getHandleRightPosition() + distance;
                if (nextPos <= getHandleLeftPosition()) {
                    blocked = true;
                } else if (!isRightMoveAllowed(distance)) {
                    blocked = true;
                } else if ((lastFrame.posInRv + lastFrame.indicRight) - nextPos < 5) {
                    blocked = true;
                } else {
                    long left = toDisplayTime(ruler.position2time(getHandleLeftPosition()));
                    long rightAfterScroll = toDisplayTime(ruler.position2time(getHandleRightPosition() + distance));
                    if (rightAfterScroll - left < 1000000) {

                        blocked = true;
                    }
                }
            } else if (selectedHandle == 0) {

                BFrame firstFrame = clipAdapter.getFirstFrame();
                int nextPos = getHandleLeftPosition() + distance;
                if (nextPos >= getHandleRightPosition()) {

                    blocked = true;
                } else if (!isLeftMoveAllowed(distance)) {
                    blocked = true;
                } else if (nextPos < firstFrame.posInRv) {
                    blocked = true;
                } else {
                    long leftAfterScroll = toDisplayTime(ruler.position2time(getHandleLeftPosition() + distance));
                    long right = toDisplayTime(ruler.position2time(getHandleRightPosition()));
                    if (right - leftAfterScroll < 1000000) {

                        blocked = true;
                    }
                }
            }
        }
        return blocked;
    }

    /**
     * Both hooks return true here; subclasses can override them to veto moves. They receive the
     * pixel distance as a double.
     */
    public boolean isLeftMoveAllowed(double time) {
        return true;
    }

    public boolean isRightMoveAllowed(double time) {
        return true;
    }

    /**
     * Removing the listener before adding it keeps a repeated bind from registering it twice. The
     * layout manager must be a LinearLayoutManager.
     */
    public void bindRecyclerView(RecyclerView recyclerView, FrameListAdapter clipAdapter) {
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
        this.clipAdapter = clipAdapter;
        this.ruler = clipAdapter.getRuler();
    }

    public FrameListAdapter getRvClipAdapter() {
        return clipAdapter;
    }

    /**
     * Reapplies the stored positions, needed whenever xScrolled changes.
     */
    public void refreshHandles() {
        setHandleLeftByPosition(getHandleLeftPosition());
        setHandleRightByPosition(getHandleRightPosition());
        invalidate();
    }

    /**
     * Resyncs xScrolled first so the new positions map to the correct screen x.
     */
    public void showHandlesAt(int leftPosition, int rightPosition) {
        setVisibility(View.VISIBLE);
        syncScrollToPosition();
        setHandleLeftByPosition(leftPosition);
        setHandleRightByPosition(rightPosition);
        invalidate();
    }

    public void resetHandles() {
        syncScrollToPosition();
        // Stores -1000 in both tags; positionToX then gives -1000 - xScrolled, which places the
        // handles left of the view.
        setHandleLeftByPosition(-1000);
        setHandleRightByPosition(-1000);
        invalidate();
    }

    public void syncScrollToPosition() {
        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePos == RecyclerView.NO_POSITION) {
            return;
        }
        List<BFrame> frames = clipAdapter.getFrames2();
        if (frames != null && frames.size() > firstVisiblePos && firstVisiblePos >= 0) {
            // Content offset of the first visible item minus its view's x. For example, posInRv
            // 1200 with view x -35 gives xScrolled 1235.
            xScrolled = frames.get(firstVisiblePos).posInRv - (int) (layoutManager.findViewByPosition(firstVisiblePos).getX());
            refreshHandles();
        }
    }

    @Override
    public int positionToX(int positionInViewPort) {
        return positionInViewPort - xScrolled;
    }

    /**
     * The position is kept in the tag, and the handle is placed so its right edge falls on that x.
     */
    public void setHandleLeftByPosition(int position) {
        if (showHandle) {

            leftHandle.setVisibility(View.VISIBLE);
        } else {

            leftHandle.setVisibility(View.INVISIBLE);
        }
        leftHandle.setTag(position);
        int x = positionToX(position);
        leftHandle.setX(x - leftHandle.getWidth());
    }

    /**
     * The handle's left edge sits half an indicator width past the position. The duration label is
     * refreshed here because every change to the span ends with a call to this method.
     */
    public void setHandleRightByPosition(int position) {
        if (showHandle) {

            rightHandle.setVisibility(View.VISIBLE);
        } else {

            rightHandle.setVisibility(View.INVISIBLE);
        }
        rightHandle.setTag(position);
        int x = positionToX(position);
        rightHandle.setX(x + indicator.getWidth() / 2);
        if (ruler != null) {
            long lLeft = ruler.position2time(getHandleRightPosition());
            long lRight = ruler.position2time(getHandleLeftPosition());
            // The absolute value makes the order of the two reads irrelevant.
            long duration = Math.abs(toDisplayTime(lLeft) - toDisplayTime(lRight));
            handleTimeText.setText(VideoUtils.formatDuration(duration / 1000));
        }
        // Label right-aligned 3dp left of the right handle and 5dp below the strip top.
        handleTimeText.setX(rightHandle.getX() - handleTimeText.getWidth() - VideoUtils.dpToPx(3));
        handleTimeText.setY(recyclerView.getY() + VideoUtils.dpToPx(5));
    }

    /**
     * Case 0 centres the indicator with no tag, case 1 puts it at the left handle's right edge,
     * and case 2 puts it at the right handle's left edge. The label text changes only when a tag
     * is set; in case 0 the scroll listener updates it.
     */
    public void setIndictorByPosition(int indicatorEnum) {
        if (showHandle) {

            indicator.setVisibility(View.VISIBLE);
        } else {

            indicator.setVisibility(View.INVISIBLE);
        }
        switch (indicatorEnum) {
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
        }

        middleTimeText.setX(indicator.getX() + VideoUtils.dpToPx(2));
        if (indicator.getTag() != null) {
            int position = (int) indicator.getTag();
            long time = toDisplayTime(ruler.position2time(position));
            middleTimeText.setText(VideoUtils.formatDuration(time / 1000));
        }
    }

    /**
     * Returns 0 when no position has been stored yet.
     */
    public int getHandleLeftPosition() {
        Object tag = leftHandle.getTag();
        if (tag == null) {
            return 0;
        } else {
            return (int) leftHandle.getTag();
        }
    }

    public int getHandleRightPosition() {
        Object tag = rightHandle.getTag();
        if (tag == null) {
            return 0;
        } else {
            return (int) rightHandle.getTag();
        }
    }

    /**
     * Ruler time, without the display-time conversion.
     */
    public long getHandleLeftTimeStand() {
        return ruler.position2time(getHandleLeftPosition());
    }

    public long getHandleRightTimeStand() {
        return ruler.position2time(getHandleRightPosition());
    }

    /**
     * Same formula as getMiddlePositionInRv, but the screen width is read through the
     * RecyclerView's context, so this needs a bound list.
     */
    public int getWindowMiddlePos() {
        return xScrolled + VideoUtils.getScreenWidth(recyclerView.getContext()) / 2;
    }

    public void setVideoMode(int videoMode) {
        this.videoMode = videoMode;
    }

    public int getMiddlePositionInRv() {
        return xScrolled + VideoUtils.getScreenWidth(getContext()) / 2;
    }

    public void scrollToLeftHandle() {
        // Scrolls until the left handle's position sits under the screen centre.
        int deltaX = getHandleLeftPosition() - getWindowMiddlePos();
        recyclerView.scrollBy(deltaX, 0);
    }

    public void smoothScrollToLeftHandle() {
        int deltaX = getHandleLeftPosition() - getWindowMiddlePos();
        recyclerView.smoothScrollBy(deltaX, 0);
    }

    public void smoothScrollToRightHandle() {
        int dx = getHandleRightPosition() - getWindowMiddlePos();
        recyclerView.smoothScrollBy(dx, 0);
    }

    public void scrollToPosition(int position) {
        // Scrolls so xScrolled becomes position; the field itself is updated later by
        // scrollListener.
        int deltaX = position - xScrolled;
        recyclerView.scrollBy(deltaX, 0);
    }

    /**
     * Enters play mode, clears the playback baseline, and scrolls so the time's position lands at
     * the screen centre. For example, position 2000 on a 1080 px screen gives a target xScrolled
     * of 1460.
     */
    public void seekTo(long time) {
        videoMode = 1;
        lastPlayPosition = -1;
        int position = ruler.time2position(time);
        int dx = position - VideoUtils.getScreenWidth(recyclerView.getContext()) / 2;
        scrollToPosition(dx);
    }

    /**
     * -1 means no baseline; the next setPlayingTime records one without scrolling.
     */
    int lastPlayPosition = -1;

    /**
     * The clip's timing changed: the next setPlayingTime starts a fresh baseline.
     */
    public void resetPlayback() {
        lastPlayPosition = -1;
    }

    /**
     * Scrolls forward only, by the growth in position since the last scroll. For example, a
     * baseline of 500 and a new position of 512 scroll 12 px; a smaller or equal position scrolls
     * nothing and keeps the baseline.
     */
    public void setPlayingTime(long time) {
        int playPosition = timeToPosition(time);
        if (lastPlayPosition == -1) {
            lastPlayPosition = playPosition;
        }

        int diff = playPosition - lastPlayPosition;
        if (diff >= 1) {
            lastPlayPosition = playPosition;
            recyclerView.scrollBy(diff, 0);
        }
    }

    /**
     * Empty hook called after each seek with the ruler time.
     */
    public void onSeekTime(long time) {
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        // Saves xScrolled next to the superclass state in one Bundle.
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putInt("xScrolled", xScrolled);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state != null && state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            xScrolled = bundle.getInt("xScrolled");
            // Unwraps the superclass state before passing it up, because the superclass expects
            // its own state, not this Bundle.
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Converts through EditUtil.toSpeedTime using the adapter's clips, unless useStandTime is set.
     */
    public long toDisplayTime(long fullDurationTime) {
        return useStandTime ? fullDurationTime : EditUtil.toSpeedTime(fullDurationTime, clipAdapter.getClips());
    }

    public long toRawTime(long speedTime) {
        // Converts regardless of useStandTime.
        return EditUtil.toStandardTime(speedTime, clipAdapter.getClips());
    }

    public int timeToPosition(long time) {
        return ruler.time2position(time);
    }

    public long positionToTime(int position) {
        return ruler.position2time(position);
    }

    public void setOnVideoControlListener(PlaybackListener2 videoControlListener) {
        this.videoControlListener = videoControlListener;
    }

    public void setOnHandleListener(HandleListener handleListener) {
        this.handleListener = handleListener;
    }

    /**
     * onHandle is called with 0 on each ACTION_UP or ACTION_CANCEL.
     */
    public interface HandleListener {
        void onHandle(float target);
    }
}
