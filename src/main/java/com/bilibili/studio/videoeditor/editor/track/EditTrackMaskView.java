/*
 * Draws clip masks and trim handles over a horizontally scrolling RecyclerView thumbnail strip and
 * keeps the strip in step with playback. scrollOffset is the sum of the strip's onScrolled deltas,
 * and a track position p appears on screen at p - scrollOffset + halfWidth, which keeps the
 * indicator at the centre. Playback callbacks scroll the strip. When no handle is dragged, a
 * scroll seeks the presenter and player to the time under the centre. Dragging a handle of the
 * selected TrackClip trims it, auto-scrolling near the edges with a Scroller advanced from onDraw,
 * and finishDrag then commits the trim or restores the backup.
 */
package com.bilibili.studio.videoeditor.editor.track;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import app.player.PlaybackListener;
import app.player.PlaybackListener2;
import app.player.VideoUtils;
import app.player.TrackDecorUtils;
import app.player.ToastUtils;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.editor.EditTypeChecker;
import com.bilibili.studio.videoeditor.editor.sticker.StickerPlaybackListener;
import com.bilibili.studio.videoeditor.help.widget.PositionMapper;

import tv.danmaku.android.log.BLog;

public class EditTrackMaskView extends FrameLayout implements PlaybackListener, StickerPlaybackListener, PositionMapper {
    // 最小的拖拽距离
    private static final float TOUCH_SCROLL_THRESHOLD = 1.0f;

    /**
     * 监听操作类型
     */
    private static final int OPERATION_PROGRESS = 0;
    private static final int OPERATION_SEEK = 1;
    private static final int OPERATION_START = 2;
    private static final int OPERATION_STOP = 3;
    private static final int OPERATION_END = 4;
    private static final int OPERATION_RANGE = 5;

    /**
     * 屏幕宽度和中点的 X 轴坐标
     */
    private final int screenWidth = VideoUtils.getScreenWidth(getContext());
    private final int halfWidth = screenWidth / 2;
    /**
     * The integer division happens first, so a 1080-pixel screen gives 180. onDragFling treats
     * finger positions this close to an edge as edge drags.
     */
    private final float edgeThreshold = screenWidth / 6;

    private View clipSwitcherView;
    private TextView switcherText;
    private ImageView indicatorView;
    private TextView timeText;
    private View leftHandle;
    private View rightHandle;
    private TrackMaskConfig viewConfig;
    private int trackTopY;
    private int trackBottomY;
    /**
     * Sum of every dx the strip has reported since the listener was added; it converts between
     * track and screen coordinates.
     */
    private int scrollOffset;
    @Nullable private RecyclerView recyclerView;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect trackRect = new Rect();
    private Rect textBounds = new Rect();
    @Nullable private PlaybackListener2 videoControllerListener;
    private TrackClipPresenter trackClipPresenter;
    /**
     * -1 when no handle is dragged, 0 for the left handle, 1 for the right.
     */
    private int dragHandle = -1;
    private float lastTouchX;
    /**
     * Last playback or touch state. EditTypeChecker.isVideoType reads it to decide whether to
     * pause on touch and whether to forward seeks.
     */
    private int operationType = -1;
    /**
     * Track offset stored by onProgress and onSeek, used as the base for the next relative scroll.
     */
    private long lastTrackTime;

    /**
     * Previous Scroller x, so applyScrollerOffset can turn the scroller's absolute position into a
     * per-frame delta.
     */
    private int scrollerLastX;
    /**
     * Follows handle visibility through setHandlesVisible, so hidden handles cannot start a drag.
     */
    private boolean canDrag = true;

    private Scroller scroller = new Scroller(getContext(), new LinearInterpolator());

    public EditTrackMaskView(@NonNull Context context) {
        this(context, null);
    }

    public EditTrackMaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTrackMaskView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setViewConfig(TrackMaskConfig viewConfig) {
        this.viewConfig = viewConfig;
    }

    public void setTrackClipPresenter(TrackClipPresenter trackClipPresenter) {
        this.trackClipPresenter = trackClipPresenter;
    }

    public void bindRecyclerView(final RecyclerView rv) {
        this.recyclerView = rv;
        // getAttachViewScrollListener returns the same instance, so removing it first keeps repeat
        // binds from registering it twice.
        recyclerView.removeOnScrollListener(getAttachViewScrollListener());
        recyclerView.addOnScrollListener(getAttachViewScrollListener());
        // Posted so the RecyclerView has a real height; the indicator spans the strip plus
        // getIndicatorExtraSize, centred vertically.
        rv.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = new LayoutParams(viewConfig.getIndicatorWidth(), recyclerView.getHeight()
                        + viewConfig.getIndicatorExtraSize());
                lp.gravity = Gravity.CENTER_VERTICAL;
                indicatorView.setLayoutParams(lp);
            }
        });
    }

    public void setVideoControllerListener(@Nullable PlaybackListener2 listener) {
        videoControllerListener = listener;
    }

    public void updateOffsetByTime(long timeMs) {
        // Scrolls by the difference between timeMs and lastTrackTime and leaves lastTrackTime
        // unchanged.
        scrollTrackBy((int) (timeMs - lastTrackTime));
    }

    @Override
    public void onStickerBound(int stickerId) {
        updateHandlePositions();
    }

    public void refresh() {
        // Re-applies the presenter's current time to the switcher, handles and player.
        long targetTime = trackClipPresenter.getCurrentTime();
        updateSwitcher(targetTime);
        updateHandlePositions();
        if (videoControllerListener != null) {
            videoControllerListener.onSeek(targetTime);
        }
        invalidate();
    }

    @Override
    public void onPositionChanged(long currentUs, long remainUs) {

    }

    @Override
    public void onProgress(long currentUs) {
        operationType = OPERATION_PROGRESS;
        // The new offset is stored before scrolling. The distance is measured from the presenter's
        // current time, not from lastTrackTime.
        long newScrollOffset = trackClipPresenter.timeToOffset(currentUs);
        lastTrackTime = newScrollOffset;
        scrollTrackBy((int) (newScrollOffset - trackClipPresenter.timeToOffset(trackClipPresenter.getCurrentTime())));
    }

    @Override
    public void onSeek(long currentUs) {
        operationType = OPERATION_SEEK;
        long newScrollOffset = trackClipPresenter.timeToOffset(currentUs);
        // The delta uses the previous stored offset, so it must be taken before lastTrackTime is
        // overwritten.
        scrollTrackBy((int) (newScrollOffset - lastTrackTime));
        lastTrackTime = newScrollOffset;
        updateSwitcher(currentUs);
    }

    @Override
    public void onPlaybackStart() {
        operationType = OPERATION_START;
    }

    @Override
    public void onPlaybackStop() {
        operationType = OPERATION_STOP;
    }

    @Override
    public void onEnd() {
        operationType = OPERATION_END;
    }

    @Override
    public void onRange(long startTimeMs, long endTimeMs) {
        operationType = OPERATION_RANGE;
        // Moves the track to the range end's absolute offset.
        scrollTrackTo((int) trackClipPresenter.timeToOffset(endTimeMs));
        updateSwitcher(endTimeMs);
    }

    private void seekToPosition(long positionOf) {
        trackClipPresenter.selectTime(positionOf);
        updateSwitcher(positionOf);
        // The player is told only when a listener exists and operationType is not a video type;
        // the presenter and switcher update either way.
        if (videoControllerListener == null || EditTypeChecker.isVideoType(operationType)) {
            return;
        }
        videoControllerListener.onSeek(positionOf);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (recyclerView == null) {
            BLog.e("EditTrackMaskView", "layout failed attach a recycler view first");
            return;
        }
        // track 的实际 Y 坐标长度
        trackTopY = recyclerView.getTop() + viewConfig.getBorderSize() / 2;
        trackBottomY = recyclerView.getBottom() - viewConfig.getBorderSize() / 2;
        indicatorView.setY(recyclerView.getY() - viewConfig.getIndicatorExtraSize() / 2);
        timeText.setY(trackTopY - timeText.getHeight() - viewConfig.getIndicatorTimeMarginBottom());
        // Centres the switcher over the indicator and places it above it.
        clipSwitcherView.setX(indicatorView.getX() + indicatorView.getWidth() / 2 - clipSwitcherView.getWidth() / 2);
        clipSwitcherView.setY(indicatorView.getY() - clipSwitcherView.getHeight() - viewConfig.getClipSwitchMarginBottom());
        int top1 = recyclerView.getTop();
        // Pads the handles so their content lines up with the strip vertically.
        int bottom1 = bottom - recyclerView.getBottom();
        leftHandle.setPadding(leftHandle.getPaddingLeft(), top1, leftHandle.getPaddingRight(), bottom1);
        rightHandle.setPadding(rightHandle.getPaddingLeft(), top1, rightHandle.getPaddingRight(), bottom1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (trackClipPresenter == null || !trackClipPresenter.hasClips()) {
            setHandlesVisible(false);
            return;
        }
        setHandlesVisible(trackClipPresenter.hasSelection());
        // Advances any running edge auto-scroll once per frame; applyScrollerOffset posts the next
        // invalidate itself.
        applyScrollerOffset();
        for (TrackClip clip : trackClipPresenter.getClips()) {
            if (clip != trackClipPresenter.getSelectedClip()) {
                drawClip(canvas, clip);
            }
        }
        // 保持选中的片段总是绘制在最上层
        drawClip(canvas, trackClipPresenter.getSelectedClip());
    }

    private void drawClip(@Nullable Canvas canvas, @Nullable TrackClip clip) {
        if (canvas == null || clip == null) {
            return;
        }
        trackRect.top = trackTopY;
        // Clip positions are track pixels, converted to screen x with the current scroll.
        trackRect.left = timeToPixel(clip.getStartPosition());
        trackRect.bottom = trackBottomY;
        trackRect.right = timeToPixel(clip.getEndPosition());
        // 绘制遮罩背景颜色
        paint.setColor(viewConfig.getColor());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(trackRect, paint);
        // 绘制边框
        paint.setColor(viewConfig.getNoneIndex());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(viewConfig.getBorderSize());
        canvas.drawRect(trackRect, paint);
        // 绘制 text
        boolean isActiveClip = (clip == trackClipPresenter.getSelectedClip());
        if (!isActiveClip) {
            return;
        }
        // Only the selected clip gets its label, right-aligned in its top-right corner: right 900,
        // text width 60 and margin 8 put the text at x 832.
        String text = clip.getLabel();
        paint.setColor(viewConfig.getSecondaryIndex());
        paint.setTextSize(viewConfig.getTimeTextSize());
        paint.setStyle(Paint.Style.FILL);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, trackRect.right - textBounds.width()
                - viewConfig.getTimeTextMarginRight(), trackRect.top + textBounds.height() + viewConfig.getTimeTextMarginTop(), paint);
    }

    /**
     * 根据 scroller 偏移量更新视图
     */
    private void applyScrollerOffset() {
        if (scroller == null || scroller.isFinished()) {
            return;
        }
        // dx is the scroller movement since the last frame; currX going from 600 to 640 scrolls
        // the strip and the dragged handle by 40.
        scroller.computeScrollOffset();
        int currentX = scroller.getCurrX();
        int dx = currentX - scrollerLastX;
        scrollerLastX = currentX;
        // Stops the auto-scroll once the dragged handle would break a trim limit checked in
        // canMoveHandle.
        if (!canMoveHandle(dx)) {
            BLog.e("EditTrackMaskView", "onDrawUpdateByScroller cannot move");
            scroller.forceFinished(true);
            return;
        } else {
            if (dx != 0) {
                scrollTrackBy(dx);
                if (dragHandle == 0) {
                    moveHandle(leftHandle, dx);
                } else if (dragHandle == 1) {
                    moveHandle(rightHandle, dx);
                }
                postInvalidate();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only x is tested, so a touch at any height in a handle's column is taken from the
        // children.
        return TrackDecorUtils.isPointInsideX(leftHandle, ev.getX())
                || TrackDecorUtils.isPointInsideX(rightHandle, ev.getX());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                finishDrag();
                break;
            default:
                break;
        }
        // Stored after handling, so the next move measures its delta from this event.
        lastTouchX = event.getX();
        // Returning false on a down outside the handles means the rest of that gesture is not
        // delivered here.
        return dragHandle != -1;
    }

    private void onTouchDown(MotionEvent event) {
        // Pauses playback before any drag starts.
        if (EditTypeChecker.isVideoType(operationType) && videoControllerListener != null) {
            operationType = OPERATION_START;
            videoControllerListener.onPause2();
        }
        dragHandle = -1;
        if (!canDrag) {
            return;
        }
        TrackClip clip = trackClipPresenter.getSelectedClip();
        if (clip == null) {
            return;
        }
        int x = (int) event.getX();
        if (TrackDecorUtils.isPointInsideX(leftHandle, x)) {
            dragHandle = 0;
            // The left handle seeks to 10 past the start time and the right one to the end time.
            // The clip is backed up so finishDrag can restore it.
            seekToPosition(clip.getStartTime() + 10);
            clip.backup();
        } else if (TrackDecorUtils.isPointInsideX(rightHandle, x)) {
            dragHandle = 1;
            seekToPosition(clip.getEndTime());
            clip.backup();
        }
    }

    private void onTouchMove(MotionEvent event) {
        if (dragHandle == 0) {
            onDragFling(leftHandle, event.getX(), lastTouchX);
        } else if (dragHandle == 1) {
            onDragFling(rightHandle, event.getX(), lastTouchX);
        }
        invalidate();
    }

    private void onDragFling(View dragView, float eventX, float lastEventX) {
        // While auto-scrolling, moves are ignored. Only a finger more than edgeThreshold away from
        // both edges cancels the scroll.
        if (!scroller.isFinished()) {
            if (eventX > getLeft() + edgeThreshold && eventX < getRight() - edgeThreshold) {
                scroller.forceFinished(true);
            }
            return;
        }

        float dx = eventX - lastEventX;
        // direction is 1 for a rightward move over the threshold, 0 for leftward and -1 otherwise,
        // so slow moves never start an auto-scroll.
        int direction = -1;
        if (dx > TOUCH_SCROLL_THRESHOLD) {
            direction = 1;
        } else if (dx < -TOUCH_SCROLL_THRESHOLD) {
            direction = 0;
        }

        float targetX = dragView.getX() + dx;
        if (Math.abs(targetX - getRight()) <= edgeThreshold && 1 == direction && scroller.isFinished()) {
            scrollerLastX = scrollOffset;
            // The distance is frameIndex * 2 - scrollOffset, and the duration is whole seconds at
            // 1.1 view widths per second. With frameIndex 1500, scrollOffset 600 and width 1080,
            // that is 2400 / 1188 rounded up to 3, so 3000 ms.
            int duration = (int) Math.ceil((trackClipPresenter.getFrameIndex() * 2 - scrollOffset) * 1.0f / (getWidth() * 1.1f));
            scroller.startScroll(scrollerLastX, 0, trackClipPresenter.getFrameIndex() * 2 - scrollOffset, 0, duration * 1000);
            postInvalidate();
        } else if (Math.abs(targetX + dragView.getWidth() - getLeft()) <= edgeThreshold && 0 == direction && scroller.isFinished()) {
            scrollerLastX = scrollOffset;
            int duration = (int) Math.ceil((trackClipPresenter.getFrameIndex() * 2 - scrollOffset) * 1.0f / (getWidth() * 1.1f));
            // Uses the same duration as the rightward case, with the distance negated to scroll
            // left.
            scroller.startScroll(scrollerLastX, 0, scrollOffset - trackClipPresenter.getFrameIndex() * 2, 0, duration * 1000);
            postInvalidate();
        } else {
            // Away from the edges, the handle simply follows the finger.
            moveHandle(dragView, dx);
        }
    }

    private void moveHandle(View dragView, float dx) {
        // Sub-pixel moves truncate to 0 and are dropped.
        int intDx = (int) dx;
        if (intDx == 0) {
            return;
        }
        TrackClip clip = trackClipPresenter.getSelectedClip();
        if (clip == null) {
            return;
        }
        if (!canMoveHandle(intDx)) {
            return;
        }
        long position = 0;
        if (dragView == leftHandle) {
            // The handle's screen x plus scrollOffset equals startPosition + halfWidth + dx, a
            // coordinate that includes the head's width. With startPosition 300, halfWidth 540 and
            // dx 5, this calls pixelToTime(845).
            position = trackClipPresenter.pixelToTime(getClipDragHandLeftPosition() + scrollOffset + intDx);
            clip.setStartTime(position);
            // Both are stored: drawing reads the position, and the trim in finishDrag reads the
            // time.
            clip.setStartPosition(trackClipPresenter.timeToOffset(position));
        } else if (dragView == rightHandle) {
            position = trackClipPresenter.pixelToTime(getClipDragHandRightPosition() + scrollOffset + intDx);
            clip.setEndTime(position);
            clip.setEndPosition(trackClipPresenter.timeToOffset(position));
        }
        if (videoControllerListener != null) {
            videoControllerListener.onSeek(position);
        }
        updateHandlePositions();
        // Moves the indicator to the dragged edge and shows the new time there.
        layoutIndicator(leftHandle == dragView ? 0 : 2, position);
        invalidate();
    }

    private boolean canMoveHandle(int dx) {
        if (dx == 0) {
            // Zero movement is always allowed, so applyScrollerOffset keeps running through frames
            // without motion.
            return true;
        }
        TrackClip clip = trackClipPresenter.getSelectedClip();
        if (clip == null) {
            BLog.e("EditTrackMaskView", "checkCanMove return false bindClip null");
            return false;
        }
        if (dragHandle == 1) {
            // The right edge must keep the clip longer than 1000 * 1000 in getStartTime's units.
            // It must also stay left of the current frame's right edge, posInRv + indicRight.
            if (trackClipPresenter.pixelToTime(clip.getEndPosition() + halfWidth + dx) - clip.getStartTime() <= 1000 * 1000) {
                BLog.e("EditTrackMaskView", "checkCanMove return false clip size restrict r1");
                return false;
            }
            BFrame frame = trackClipPresenter.getCurrentFrame();
            return (int) (clip.getEndPosition() + dx + halfWidth) < frame.posInRv + frame.indicRight;
        }
        if (dragHandle == 0) {
            // The left edge must likewise keep the clip longer than 1000 * 1000, and the left
            // handle must stay right of screen x 0.
            if (clip.getEndTime() - trackClipPresenter.pixelToTime(clip.getStartPosition() + halfWidth + dx) <= 1000 * 1000) {
                BLog.e("EditTrackMaskView", "checkCanMove return false clip size restrict l1");
                return false;
            }
            return (int) getClipDragHandLeftPosition() + dx > 0;
        }
        return true;
    }

    public void updateHandlePositions() {
        TrackClip clip = trackClipPresenter.getSelectedClip();
        if (clip == null) {
            return;
        }
        // The left handle sits getClipDragWidth left of the start so its right edge meets the clip
        // start; the right handle begins at the clip end.
        leftHandle.setX(timeToPixel(clip.getStartPosition() - viewConfig.getClipDragWidth()));
        rightHandle.setX(timeToPixel(clip.getEndPosition()));
        invalidate();
    }

    private void finishDrag() {
        scroller.forceFinished(true);
        final TrackClip clip = trackClipPresenter.getSelectedClip();
        if (dragHandle == 0) {
            // Smooth-scrolls so the dragged edge comes to the screen centre under the indicator.
            smoothScrollTrackBy((int) (leftHandle.getX() + leftHandle.getWidth() - halfWidth));
            // The trim is committed only when the presenter reports it within the overlap limit;
            // otherwise the backup taken on touch down is restored.
            if (trackClipPresenter.isWithinOverlapLimit() && clip != null) {
                long position = clip.getStartTime();
                trackClipPresenter.trimStart(position);
                dispatchTime(position);
                updateHandlePositions();
            } else {
                // 延迟恢复片段原来的位置
                postDelayed(() -> {
                    if (clip != null) {
                        clip.restore();
                        scrollTrackBy((int) (clip.getStartPosition() - scrollOffset));
                        long pos = clip.getStartTime();
                        dispatchTime(pos);
                        trackClipPresenter.trimStart(pos);
                        updateHandlePositions();
                        showModifyFailed();
                        postInvalidate();
                    }
                }, 200);
            }
        } else if (dragHandle == 1) {
            smoothScrollTrackBy((int) (rightHandle.getX() - halfWidth));
            if (trackClipPresenter.isWithinOverlapLimit() && clip != null) {
                long position = clip.getEndTime();
                dispatchTime(position);
                trackClipPresenter.trimEnd(position);
                updateHandlePositions();
            } else {
                // 延迟恢复片段原来的位置
                postDelayed(() -> {
                    if (clip != null) {
                        clip.restore();
                        // Same as the left case, bringing the restored end to the centre.
                        scrollTrackBy((int) (clip.getEndPosition() - scrollOffset));
                        long pos = clip.getEndTime();
                        dispatchTime(pos);
                        trackClipPresenter.trimEnd(pos);
                        updateHandlePositions();
                        showModifyFailed();
                        postInvalidate();
                    }
                }, 200);
            }
        }
        // Reset last, after both branches have read which handle was dragged.
        dragHandle = -1;
    }

    private void showModifyFailed() {
        ToastUtils.showShort(getContext(), EditorResources.Str.video_editor_sticker_reset_after_modify_failed);
    }

    private void dispatchTime(long time) {
        if (videoControllerListener != null) {
            videoControllerListener.onSeek(time);
        }
        // Type 1 returns the indicator to the screen centre.
        layoutIndicator(1, time);
    }

    private void initViews(Context context) {
        // The config is built first because the child views read it. Field initialisers such as
        // screenWidth and scroller have already run after super().
        initViewConfig(context);
        initChildViews(context);
    }

    /**
     * 初始化子元素
     */
    private void initChildViews(Context context) {
        initHandles(context);
        initIndicator(context);
        initTimeText(context);
        initSwitcher(context);
        initHiddenTimeText(context);
    }

    private void initSwitcher(Context context) {
        clipSwitcherView = LayoutInflater.from(context).inflate(
                EditorResources.LayoutRes2.layout_bili_app_editor_track_clip_switcher, this, false);
        clipSwitcherView.setOnClickListener(view -> {
            // Picks among the clips at the indicator's track point.
            trackClipPresenter.selectClipAt(getIndicatorTrackPoint());
        });
        clipSwitcherView.setVisibility(GONE);
        switcherText = (TextView) clipSwitcherView.findViewById(EditorResources.IdRes2.tv_switcher);
        ImageView bg = (ImageView) clipSwitcherView.findViewById(EditorResources.IdRes2.iv_switcher_bg);
        bg.setImageResource(viewConfig.getStickerIcon());
        setElevation(clipSwitcherView);
        addView(clipSwitcherView);
    }

    private void initHandles(Context context) {
        leftHandle = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_upper_video_handle_left, this, false);
        leftHandle.setVisibility(GONE);
        rightHandle = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_upper_video_handle_right, this, false);
        rightHandle.setVisibility(GONE);
        addView(leftHandle);
        addView(rightHandle);
    }

    private void initIndicator(Context context) {
        indicatorView = new ImageView(context);
        indicatorView.setBackgroundResource(EditorResources.DrawableIds.upper_shape_roundrect_white);
        // Before layout getWidth is 0, so this uses half the screen width; bindRecyclerView and
        // layoutIndicator set the real size and place.
        indicatorView.setX((screenWidth - indicatorView.getWidth()) / 2);
        setElevation(indicatorView);
        addView(indicatorView);
    }

    private void initTimeText(Context context) {
        timeText = (TextView) LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_upper_video_handle_time, this, false);
        timeText.setX(indicatorView.getX() + indicatorView.getWidth() + viewConfig.getIndicatorTimeMarginLeft());
        // trackTopY is still 0 here; onLayout and layoutIndicator place the text again.
        timeText.setY(trackTopY - timeText.getHeight() - viewConfig.getIndicatorTimeMarginBottom());
        addView(timeText);
    }

    /**
     * @param type 0-left handle  1-mask indicator 2-right handle
     */
    private void layoutIndicator(int type, long currentTime) {
        // Unknown types leave the indicator at -1000, off the left edge.
        float targetX = -1000;
        switch (type) {
            case 0:
                targetX = leftHandle.getX() + leftHandle.getWidth();
                break;
            case 1:
                targetX = (screenWidth - indicatorView.getWidth()) / 2;
                break;
            case 2:
                targetX = rightHandle.getX();
                break;
            default:
                break;
        }
        indicatorView.setX(targetX);
        clipSwitcherView.setX(indicatorView.getX() + indicatorView.getWidth() / 2 - clipSwitcherView.getWidth() / 2);
        timeText.setX(indicatorView.getX() + indicatorView.getWidth() + viewConfig.getIndicatorTimeMarginLeft());
        timeText.setY(trackTopY - timeText.getHeight() - viewConfig.getIndicatorTimeMarginBottom());
        // formatDuration receives currentTime divided by 1000.
        timeText.setText(VideoUtils.formatDuration(currentTime / 1000));
    }

    private void initHiddenTimeText(Context context) {
        TextView virtualView = (TextView) LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_upper_video_handle_time, this, false);
        virtualView.setVisibility(GONE);
    }

    /**
     * 更新选择切换状态
     */
    private void updateSwitcher(long currentTime) {
        int clipCount = trackClipPresenter.getClipCountAt(currentTime);
        // Shown only when more than one clip covers the time, with the count as its label.
        int visibility = clipCount > 1 ? VISIBLE : GONE;
        clipSwitcherView.setVisibility(visibility);
        switcherText.setText(String.valueOf(clipCount));
    }

    private void setHandlesVisible(boolean visible) {
        canDrag = visible;
        int visibility = visible ? VISIBLE : GONE;
        leftHandle.setVisibility(visibility);
        rightHandle.setVisibility(visibility);
    }

    private void setElevation(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lifts the view above siblings with lower Z; translationZ is available from Lollipop
            // on.
            view.setTranslationZ(5);
        }
    }

    private void initViewConfig(Context context) {
        // FrameLayout skips onDraw by default; this turns it on so the masks are drawn.
        setWillNotDraw(false);
        viewConfig = new TrackMaskConfig(context);
    }

    private RecyclerView.OnScrollListener getAttachViewScrollListener() {
        return scrollListener;
    }

    /**
     * 缩略图条的移动偏移量
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // scrollOffset is built only from these deltas, so it counts from the strip's position
            // when the listener was added.
            scrollOffset += dx;
            if (dragHandle == -1) {
                // When no handle is dragged, seeks to the time under the centre, at track
                // coordinate scrollOffset + halfWidth (300 + 540 = 840).
                long time = trackClipPresenter.pixelToTime(scrollOffset + halfWidth);
                timeText.setText(VideoUtils.formatDuration(time / 1000));

                seekToPosition(time);
            }
        }
    };

    /**
     * 获取左边滑动把手的坐标
     */
    private long getClipDragHandLeftPosition() {
        // Screen x of the clip start: startPosition 300, scrollOffset 100 and halfWidth 540 give
        // 740. Returns 0 without a selection.
        long position = trackClipPresenter.getSelectedClip() != null ?
                trackClipPresenter.getSelectedClip().getStartPosition() - scrollOffset + halfWidth : 0;
        return position;
    }

    /**
     * 获取右边滑动把手的坐标
     */
    private long getClipDragHandRightPosition() {
        long position = trackClipPresenter.getSelectedClip() != null ?
                trackClipPresenter.getSelectedClip().getEndPosition() - scrollOffset + halfWidth : 0;
        return position;
    }

    /**
     * indicator position on track
     */
    private long getIndicatorTrackPoint() {
        // Converts the indicator's centre back to a track position; at the screen centre it equals
        // scrollOffset.
        return (int) (indicatorView.getX() + indicatorView.getWidth() / 2) - halfWidth + scrollOffset;
    }

    @Override
    public int positionToX(int position) {
        // Removes only the scroll, without the halfWidth shift that timeToPixel adds.
        return position - scrollOffset;
    }

    /**
     * get target track position's pixel value on screen
     */
    private int timeToPixel(long currentTime) {
        // Takes a track position: 300 with scrollOffset 100 and halfWidth 540 gives screen x 740.
        return (int) (currentTime - scrollOffset + halfWidth);
    }

    private void scrollTrackTo(int targetOffset) {
        if (recyclerView != null) {
            // Turns the absolute offset into a relative scroll using scrollOffset.
            recyclerView.scrollBy(targetOffset - scrollOffset, 0);
        } else {
            BLog.e("EditTrackMaskView", "cannot scrollTo without mRvAttached dx: " + targetOffset);
        }
    }

    private void scrollTrackBy(int dx) {
        if (recyclerView != null) {
            recyclerView.scrollBy(dx, 0);
        } else {
            BLog.e("EditTrackMaskView", "cannot scrollBy without mRvAttached dx: " + dx);
        }
    }

    private void smoothScrollTrackBy(int dx) {
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(dx, 0);
        } else {
            BLog.e("EditTrackMaskView", "cannot smoothScrollBy without mRvAttached dx: " + dx);
        }
    }
}
