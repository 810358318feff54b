/*
 * Draws editable audio-track segments as coloured boxes over a horizontally scrolling frame
 * RecyclerView, and lets the user select, trim and move them. Every stored position is in the
 * RecyclerView's content coordinates; the scroll listener adds each scroll dx into scrollOffset,
 * and screen x is content position minus scrollOffset. All touches are intercepted and routed by
 * touchMode: handle drags trim the selected entry, a long press turns into a drag that moves it,
 * and anything else goes to the RecyclerView and a tap/long-press detector. A Scroller, stepped at
 * the end of each onDraw, auto-scrolls when the finger nears an edge. Results go out through
 * TrackEditListener and PlaybackListener2. setupWithRecyclerView must run before touches, drawing
 * or addEditEntry, because those use recyclerView and timeline without null checks.
 */
package com.bilibili.studio.videoeditor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import app.player.LongSparseArray2;
import app.player.PlaybackListener2;
import app.player.VideoUtils;
import app.player.TrimFrameAdapter;
import app.player.ScreenUtils3;
import app.player.TimeFormatter;

import com.bilibili.studio.videoeditor.EditorResources.ColorRes2;
import com.bilibili.studio.videoeditor.EditorResources.DrawableIds;
import com.bilibili.studio.videoeditor.help.widget.PositionMapper;

import java.util.ArrayList;

/**
 * Implements PositionMapper through positionToX, which converts a content position to a screen x
 * with the current scrollOffset.
 */
public class TrackEditView extends FrameLayout implements PositionMapper {

    // 触摸模式
    private static final int TOUCH_LEFT = 1;
    /**
     * touchMode holds one of these three values, or -1 while no trim or drag is in progress.
     */
    private static final int TOUCH_RIGHT = 2;
    private static final int TOUCH_DRAG = 3;
    // 指示线对齐位置
    private static final int RC_LEFT_HANDLE = 17;
    /**
     * Arguments to updateIndicatorState that choose the indicator's anchor: the left handle's
     * inner edge, the screen centre, or the right handle's inner edge.
     */
    private static final int RC_INDICATOR = 18;
    private static final int RC_RIGHT_HANDLE = 19;
    // 最短编辑时长
    private static final long MIN_EDIT_DURATION = 1000000L;
    // 设置
    private float lineWidthDp = 1.6f;
    /**
     * These dp sizes are converted to pixels with ScreenUtils3.dpToPx when the paints, handles and
     * margins are built.
     */
    private int trackTextSizeDp = 10;
    private int timeTextSizeDp = 12;
    private int handleWidthDp = 18;
    private int handleHeightDp = 74;
    private int indicatorWidthDp = 2;
    private int verticalPaddingDp = 6;
    private int indicatorTextOffsetDp = 5;
    /**
     * edgeStrokeDp / 2 is integer division, so 2 gives 1 dp; that 1 dp insets the stroke sideways
     * and the entry boxes at top and bottom.
     */
    private int edgeStrokeDp = 2;
    private int timeRightMarginDp = 5;
    private int timeTopMarginDp = 15;
    private int normalFillColor = 0x813ca6ff;
    private int dragFillColor = 0x833ca6ff;
    private int normalStrokeColor = 0xffffffff;
    /**
     * This field initializer runs after the FrameLayout super constructor has returned, so
     * getResources() is already usable here.
     */
    private int dragStrokeColor = getResources().getColor(ColorRes2.video_editor_theme_pink);
    /**
     * Divides the screen width into the auto-scroll edge zone; on a 1080 px wide screen, 1080 / 6
     * = 180 px at each side.
     */
    private int visibleTrackCount = 6;
    /**
     * Pixel size of edgeStrokeDp / 2, used by drawStroke.
     */
    private int edgeInsetPx;

    private ImageView leftHandle;
    private ImageView rightHandle;
    private ImageView indicator;
    private Paint musicTagPaint;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint timePaint;
    /**
     * Tile image repeated across each entry; bitmapSrcRect is narrowed and restored by
     * drawBitmapTiles on every draw.
     */
    private Bitmap trackBitmap;
    private Rect bitmapSrcRect;
    /**
     * Scratch rectangle reused for every entry on every frame; drawBitmapTiles changes it, so
     * onDraw rebuilds it before each later step.
     */
    private Rect tempRect;
    private TextView indicatorTimeText;

    /**
     * -1 means idle; reset to -1 on every ACTION_DOWN and at the end of trim and drag gestures.
     */
    private int touchMode = -1;
    /**
     * Set on the first event a handler sees in a gesture and cleared on up or cancel, so
     * lastTouchX is taken from that first event and the first move gives dx 0 rather than a jump.
     */
    private boolean isTouchDown;
    /**
     * Last x reported by the Scroller; computeFlingScroll subtracts it from the current x to get a
     * per-frame delta.
     */
    private int scrollStart;
    private float lastTouchX;
    private Context context;
    /**
     * Width of the strip at each side of the view where a drag starts auto-scrolling.
     */
    private int scrollEdgeMargin;
    /**
     * Kept ordered by rect.left: addEditEntry inserts before the first entry that starts further
     * right. The neighbour checks compare only index - 1 and index + 1, so they depend on this
     * order.
     */
    private ArrayList<TrackEditEntry> entries;
    private TrimFrameAdapter timeline;
    /**
     * Index into entries of the entry whose handles are shown, or -1 for none.
     */
    private int selectedIndex = -1;
    private int screenWidth;
    /**
     * Running sum of the RecyclerView's horizontal scroll deltas; a content position equals screen
     * x plus this value. It changes only in onScrolled and resetScroll.
     */
    private int scrollOffset;
    private PlaybackListener2 videoControlListener;
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    private TrackEditListener trackEditListener;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Baseline for scrollByTime; -1, set by resetLastScroll, makes the next call take its position
     * as the new baseline.
     */
    private int lastScrollPosition;

    public TrackEditView(@NonNull Context context) {
        this(context, null);
    }

    public TrackEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * screenWidth is read before initHandles because the indicator's starting x and tag are half
     * of it. setWillNotDraw(false) is needed for a FrameLayout's onDraw to run, and onDraw paints
     * every entry. The child views are built here but only added by attachChildViews once a
     * RecyclerView is attached.
     */
    public TrackEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        entries = new ArrayList<>();
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        edgeInsetPx = ScreenUtils3.dpToPx(context, edgeStrokeDp / 2);
        scrollEdgeMargin = screenWidth / visibleTrackCount;
        setWillNotDraw(false);
        initHandles();
        initPaints();
        initBitmap();
        initGestureDetector();
        initScroller();
        tempRect = new Rect();
    }

    /**
     * Each handle's size comes only from its layout params. The indicator starts with height 0
     * until layoutHandles sizes it. Its tag holds the content position it marks, starting at
     * screenWidth / 2, which matches scrollOffset being 0.
     */
    private void initHandles() {
        leftHandle = new ImageView(context);
        leftHandle.setBackgroundResource(DrawableIds.ic_upper_video_hand_edge_left);
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(ScreenUtils3.dpToPx(context, handleWidthDp), ScreenUtils3.dpToPx(context, handleHeightDp));
        leftHandle.setLayoutParams(leftParams);
        rightHandle = new ImageView(context);
        rightHandle.setBackgroundResource(DrawableIds.ic_upper_video_hand_edge_right);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(ScreenUtils3.dpToPx(context, handleWidthDp), ScreenUtils3.dpToPx(context, handleHeightDp));
        rightHandle.setLayoutParams(rightParams);
        indicator = new ImageView(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // translationZ exists from Lollipop on; it raises the indicator above the handles.
            indicator.setTranslationZ(VideoUtils.dpToPx(5));
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils3.dpToPx(context, indicatorWidthDp), 0);
        indicator.setLayoutParams(params);
        indicator.setBackgroundResource(DrawableIds.upper_shape_roundrect_white);
        indicator.setX(screenWidth / 2);
        indicator.setTag(screenWidth / 2);
        indicatorTimeText = new TextView(context);
        // TextView.setTextSize(float) takes sp, so this value acts as sp here, while timePaint
        // gets the same number converted from dp to pixels.
        indicatorTimeText.setTextSize(timeTextSizeDp);
        indicatorTimeText.setTextColor(0xffffffff);
        indicatorTimeText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        indicatorTimeText.setY(ScreenUtils3.dpToPx(context, 5.0f));
    }

    /**
     * musicTagPaint draws both the vertical tag lines and their centred labels. timePaint is
     * right-aligned, so the duration text ends at the x passed to drawText.
     */
    private void initPaints() {
        musicTagPaint = new Paint();
        musicTagPaint.setTextAlign(Paint.Align.CENTER);
        musicTagPaint.setStrokeWidth(ScreenUtils3.dpToPx(context, lineWidthDp));
        musicTagPaint.setTextSize(ScreenUtils3.dpToPx(context, trackTextSizeDp));
        musicTagPaint.setColor(getResources().getColor(ColorRes2.video_editor_theme_pink));
        musicTagPaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(ScreenUtils3.dpToPx(context, edgeStrokeDp));
        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setTextSize(ScreenUtils3.dpToPx(context, timeTextSizeDp));
        timePaint.setTextAlign(Paint.Align.RIGHT);
        timePaint.setColor(0xffffffff);
    }

    /**
     * The source rectangle starts as the whole bitmap; drawBitmapTiles narrows it for partial
     * tiles and restores the full width afterwards.
     */
    private void initBitmap() {
        trackBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.ic_upper_edit_audio_track);
        bitmapSrcRect = new Rect(0, 0, trackBitmap.getWidth(), trackBitmap.getHeight());
    }

    /**
     * A confirmed tap on a visible handle keeps the current selection. Any other tap hit-tests the
     * content position under the finger. On a hit, the handles move to that entry and the
     * RecyclerView scrolls its left edge to the centre. A tap on empty track leaves the selection
     * unchanged.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                int index = -1;
                if (isViewHit(leftHandle, event.getX()) || isViewHit(rightHandle, event.getX())) {
                    index = selectedIndex;
                } else {
                    int position = (int) event.getX() + scrollOffset;
                    index = findEntryAtPosition(position);
                }
                if (index >= 0) {
                    selectedIndex = index;
                    updateLeftHandle(selectedIndex);
                    updateRightHandle(selectedIndex);
                    scrollToLeftHandle();
                    setHandlesVisibility(View.VISIBLE);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                super.onLongPress(event);
                int position = (int) event.getX() + scrollOffset;
                int index = findEntryAtPosition(position);
                if (index >= 0) {
                    selectedIndex = index;
                    touchMode = TOUCH_DRAG;
                    setHandlesVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void initScroller() {
        scroller = new Scroller(getContext(), new LinearInterpolator());
        // Keeps the overlay in step with every RecyclerView scroll, whether user-driven or from
        // scrollBy. While idle, the selection follows the entry under the indicator. Handles are
        // re-placed because their screen x depends on scrollOffset. The indicator returns to the
        // centre unless a trim is in progress or auto-scroll is running.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dx;
                if (touchMode == -1) {
                    // Example: indicator at screen x 540 with scrollOffset 300 hit-tests content
                    // position 840.
                    selectedIndex = findEntryAtPosition((int) (indicator.getX() + scrollOffset));
                }
                setHandlesVisibility(touchMode != TOUCH_DRAG && selectedIndex != -1 ? View.VISIBLE : View.INVISIBLE);
                if (selectedIndex != -1) {
                    updateLeftHandle(selectedIndex);
                    updateRightHandle(selectedIndex);
                }
                // During a trim, the indicator stays on the moving handle instead of snapping back
                // to the centre.
                if ((touchMode == -1 || touchMode == TOUCH_DRAG) && scroller.isFinished()) {
                    updateIndicatorState(RC_INDICATOR, true);
                }
                if (trackEditListener != null && touchMode != TOUCH_DRAG) {
                    trackEditListener.onEditStateChanged(selectedIndex, isNextEditLongEnough());
                }
                invalidate();
            }
        };
    }

    /**
     * True only when nothing is selected and the gap from the indicator to the next entry, or to
     * the end of the timeline, converts to more than MIN_EDIT_DURATION. With a selection the
     * distance is -1, so the result is false.
     */
    private boolean isNextEditLongEnough() {
        int diffWithNextEditArea = getDistanceForNextEditArea();
        if (diffWithNextEditArea != -1 && positionToTime(diffWithNextEditArea) > MIN_EDIT_DURATION) {
            return true;
        }
        return false;
    }

    /**
     * The gap is measured from the indicator's content position. With no later entry it ends at
     * the last frame's posInRv plus its indicRight.
     */
    private int getDistanceForNextEditArea() {
        int distanceWithNextArea = -1;
        if (selectedIndex == -1) {
            int nextIndex = getIndicatorNextEditIndex();
            int indicatorPosition = getIndicatorPosition();
            if (nextIndex == -1) {
                distanceWithNextArea = timeline.getLastFrame().posInRv + timeline.getLastFrame().indicRight - indicatorPosition;
            } else {
                TrackEditEntry nextEntry = entries.get(nextIndex);
                distanceWithNextArea = nextEntry.rect.left - indicatorPosition;
            }
        }
        return distanceWithNextArea;
    }

    /**
     * True only while a trim or drag mode is active and this view is visible.
     */
    public boolean isEditing() {
        if (touchMode != -1 && getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Matches the handles to the RecyclerView's top and height, and makes the indicator taller by
     * verticalPaddingDp at both ends, centred vertically. Example: a 60 px RecyclerView at density
     * 3 gives 60 + 18 * 2 = 96 px. Both handles stay hidden until something is selected.
     */
    private void layoutHandles() {
        FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) leftHandle.getLayoutParams();
        leftParams.topMargin = recyclerView.getTop();
        leftParams.height = recyclerView.getHeight();
        leftHandle.setLayoutParams(leftParams);
        leftHandle.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) rightHandle.getLayoutParams();
        rightParams.topMargin = recyclerView.getTop();
        rightParams.height = recyclerView.getHeight();
        rightHandle.setLayoutParams(rightParams);
        rightHandle.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        indicatorParams.height = recyclerView.getHeight() + ScreenUtils3.dpToPx(context, verticalPaddingDp) * 2;
        indicatorParams.gravity = Gravity.CENTER_VERTICAL;
        indicator.setLayoutParams(indicatorParams);
    }

    /**
     * Removing first means a repeated setup does not add the children twice. Add order sets the
     * stacking: the time text at the bottom and the indicator above both handles.
     */
    private void attachChildViews() {
        removeAllViews();
        this.addView(indicatorTimeText);
        this.addView(leftHandle);
        this.addView(rightHandle);
        this.addView(indicator);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.clipRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < entries.size(); i++) {
            TrackEditEntry entry = entries.get(i);
            Rect over = entry.rect;
            int left = toScreenX(over.left);
            int right = toScreenX(over.right);
            setRect(tempRect, left, over.top, right, over.bottom);
            drawFill(canvas, tempRect, i == selectedIndex);
            // Passes the width in content pixels; drawDuration converts it to a time for the
            // label.
            drawDuration(canvas, tempRect, over.right - over.left);
            drawBitmapTiles(canvas, tempRect, over, entry);
            // drawBitmapTiles changed tempRect's top, bottom, left and right, so it is rebuilt to
            // the full entry box here and again before the stroke.
            setTempRect(tempRect, left, over.top, right, over.bottom);
            drawMusicTags(canvas, entry, left, right);
            setTempRect(tempRect, left, over.top, right, over.bottom);
            drawStroke(canvas, tempRect, i == selectedIndex);
        }
        computeFlingScroll();
    }

    private void setRect(Rect rect, int left, int top, int right, int bottom) {
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    /**
     * The drag colour is used only for the selected entry while a long-press drag is active.
     */
    private void drawFill(Canvas canvas, Rect r, boolean selected) {
        if (touchMode == TOUCH_DRAG && selected) {
            fillPaint.setColor(dragFillColor);
        } else {
            fillPaint.setColor(normalFillColor);
        }
        canvas.drawRect(r, fillPaint);
    }

    /**
     * The stroke is centred on the path, so the sides are pulled in by edgeInsetPx, about half its
     * width, to keep it inside the entry.
     */
    private void drawStroke(Canvas canvas, Rect r, boolean selected) {
        if (touchMode == TOUCH_DRAG && selected) {
            strokePaint.setColor(dragStrokeColor);
        } else {
            strokePaint.setColor(normalStrokeColor);
        }
        canvas.drawRect(r.left + edgeInsetPx, r.top, r.right - edgeInsetPx, r.bottom, strokePaint);
    }

    /**
     * Clipping to the entry hides tags outside its trimmed span. leftTick is the media time at the
     * entry's left edge, defaultTrimIn plus the time of getHandleOffsetPosition. Each tag key
     * minus leftTick becomes a pixel offset from the left edge. Lines are inset 21 dp from top and
     * bottom. The label baseline sits one sixth of the box height above the bottom, since heightW
     * is a third of it.
     */
    private void drawMusicTags(Canvas canvas, TrackEditEntry entry, int left, int right) {
        canvas.save();
        canvas.clipRect(left, entry.rect.top, right, entry.rect.bottom);
        long handleStartTime = positionToTime(entry.getHandleOffsetPosition());
        long leftTick = entry.defaultTrimIn + handleStartTime;
        int heightW = (tempRect.bottom - tempRect.top) / 3;
        for (int m = 0; m < entry.musicTag.size(); m++) {
            long key = entry.musicTag.keyAt(m);
            String value = entry.musicTag.get(key);
            int pos = timeToPosition(key - leftTick);
            canvas.drawLine(pos + (left - musicTagPaint.getStrokeWidth() / 2), tempRect.top + ScreenUtils3.dpToPx(context, 21.0f), pos + (left - musicTagPaint.getStrokeWidth() / 2), tempRect.bottom - ScreenUtils3.dpToPx(context, 21.0f), musicTagPaint);
            int textTop = tempRect.bottom - heightW / 2;
            canvas.drawText(value, pos + left, textTop, musicTagPaint);
        }
        canvas.restore();
    }

    /**
     * Skipped for zero-width entries. The text ends timeRightMarginDp inside the right edge, with
     * its baseline timeTopMarginDp below the top.
     */
    private void drawDuration(Canvas canvas, Rect r, int widthPx) {
        if (r.left != r.right) {
            String durationTag = TimeFormatter.formatDurationFromMillis((positionToTime(widthPx)));
            canvas.drawText(durationTag, r.right - ScreenUtils3.dpToPx(context,timeRightMarginDp), r.top + ScreenUtils3.dpToPx(context,timeTopMarginDp), timePaint);
        }
    }

    /**
     * Tiles the bitmap across the entry, centred vertically, with the tile phase taken from the
     * content distance to the timeline start. A long-press move changes rect.left and
     * longPressDragOffsetPosition by the same dx, so the tiles travel with the entry. A left trim
     * changes only rect.left, so the pattern stays in place under the handle.
     */
    private void drawBitmapTiles(Canvas canvas, Rect r, Rect rect, TrackEditEntry entry) {
        int bitmapTop = (r.bottom - r.top - trackBitmap.getHeight()) / 2;
        r.top = r.top + bitmapTop;
        r.bottom = r.top + trackBitmap.getHeight();
        int totalWidth = r.right - r.left;
        int drawLeft = timeline.getFirstFrame().posInRv;
        int startPosition = rect.left - drawLeft - entry.longPressDragOffsetPosition;
        // Example with a 40 px bitmap: startPosition 100 gives 100 % 40 = 20, then (40 - 20) % 40
        // = 20. The first partial tile takes source columns 20 to 40. When startPosition is a
        // multiple of 40, elementLeft is 0 and that first draw has zero width.
        int elementLeft = startPosition % trackBitmap.getWidth();
        elementLeft = (trackBitmap.getWidth() - elementLeft) % trackBitmap.getWidth();
        bitmapSrcRect.left = trackBitmap.getWidth() - elementLeft;
        // When the entry is narrower than the partial tile, the source slice is cut to the entry's
        // width.
        if (elementLeft > totalWidth) {
            bitmapSrcRect.right = totalWidth + bitmapSrcRect.left;//截取bitmap上面截取的一段范围的宽度
        }
        r.right = r.left + (bitmapSrcRect.right - bitmapSrcRect.left);
        canvas.drawBitmap(trackBitmap, bitmapSrcRect, r, null);
        //draw the remaining
        bitmapSrcRect.left = 0;
        bitmapSrcRect.right = trackBitmap.getWidth();
        // Width left after the partial tile; if the entry was narrower than that tile, this is not
        // positive and nothing more is drawn.
        int drawWidth = rect.right - rect.left - elementLeft;
        if (drawWidth > 0) {
            int elementCount = drawWidth / trackBitmap.getWidth();
            for (int k = 0; k < elementCount; k++) {
                r.left = r.right;
                r.right = r.left + trackBitmap.getWidth();
                canvas.drawBitmap(trackBitmap, bitmapSrcRect, r, null);
            }
            //draw the last element . 裸露在外面空白部分，没有整圆截取的那一部分
            int lastDrawWidth = drawWidth % trackBitmap.getWidth();
            if (lastDrawWidth > 0) {
                r.left = r.right;
                r.right = r.left + lastDrawWidth;
                bitmapSrcRect.right = lastDrawWidth;
                canvas.drawBitmap(trackBitmap, bitmapSrcRect, r, null);
                bitmapSrcRect.right = trackBitmap.getWidth();
            }
        }
    }

    private void setTempRect(Rect rect, int left, int top, int right, int bottom) {
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    /**
     * Linear mapping: time = ruler duration * px / trimWidth, computed in float. Example: 250 px
     * on a 1000 px trim width gives a quarter of the duration. Negative input is treated as 0.
     */
    private long positionToTime(int positionPx) {
        if (positionPx < 0) {
            positionPx = 0;
        }
        float time = (timeline.getRuler().duration * (positionPx * 1.f / timeline.getTrimWidth()));
        return (long) time;
    }

    /**
     * Inverse of positionToTime, without clamping; the cast truncates toward zero.
     */
    private int timeToPosition(long time) {
        return (int) (timeline.getTrimWidth() * (time * 1.0f / timeline.getRuler().duration));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchMode = -1;
            if (videoControlListener != null) videoControlListener.onPause2();
        }
        if (touchMode == TOUCH_DRAG) {
            handleLongPressTouch(event);
        } else if (touchMode == TOUCH_LEFT ||
                touchMode == TOUCH_RIGHT ||
                event.getAction() == MotionEvent.ACTION_DOWN &&
                        (isViewHit(leftHandle, event.getX()) || isViewHit(rightHandle, event.getX()))) {
            handleHandleTouch(event);
        } else {
            recyclerView.onTouchEvent(event);//让recycler处理
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                touchMode = -1;
            }
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Called for every event of a drag, and reports the drag as in progress each time. On a move,
     * an edge zone starts or keeps auto-scroll. Otherwise the entry moves by the finger delta only
     * if the whole step is allowed; a step that would overlap or leave the timeline is dropped,
     * not shortened.
     */
    private void handleLongPressTouch(MotionEvent event) {
        if (trackEditListener != null) {
            trackEditListener.onEditDragChanged(getEditIndexFromIndicator(), true);
        }
        setHandlesVisibility(View.INVISIBLE);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                recordTouchDown(event);
                int dx = (int) (x - lastTouchX);
                boolean flinged = scrollToEdgeIfNeeded(x, lastTouchX);
                if (!flinged && canMoveEntry(dx)) {
                    moveSelectedEntry(dx);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouchDown = false;
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                finishDrag();
                touchMode = -1;
                break;
            default:
                break;
        }
        lastTouchX = x;
        invalidate();
    }

    /**
     * A down picks which handle is held. A move trims that edge: the handle's tag is updated,
     * copied into the entry, and the indicator jumps to the handle, which seeks playback. On
     * release, the trimmed edge is scrolled to the centre and the new range is posted.
     */
    private void handleHandleTouch(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(event);
                if (isViewHit(leftHandle, x)) {
                    touchMode = TOUCH_LEFT;
                } else if (isViewHit(rightHandle, x)) {
                    touchMode = TOUCH_RIGHT;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                recordTouchDown(event);
                int dx = (int) (x - lastTouchX);
                boolean flinged = scrollToEdgeIfNeeded(x, lastTouchX);
                if (!flinged) {
                    if (touchMode == TOUCH_LEFT && canTrimLeft(dx)) {
                        moveLeftHandle(dx);
                        syncLeftHandleToEntry();
                        updateIndicatorState(RC_LEFT_HANDLE, true);
                    } else if (touchMode == TOUCH_RIGHT && canTrimRight(dx)) {
                        moveRightHandle(dx);
                        syncRightHandleToEntry();
                        updateIndicatorState(RC_RIGHT_HANDLE, true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouchDown = false;
                if (touchMode == TOUCH_LEFT) {
                    scrollToLeftHandle();
                } if (touchMode == TOUCH_RIGHT) {
                    scrollToRightHandle();
                }
                updateIndicatorState(RC_INDICATOR, true);
                // postEntryUpdate reads selectedIndex when its posted task runs, after touchMode
                // has been reset below.
                postEntryUpdate();//更新数据
                touchMode = -1;
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                break;
            default:
                break;
        }
        lastTouchX = x;
        invalidate();
    }

    /**
     * During a trim the handle's tag is the working value; this copies that content position into
     * the selected entry's left edge.
     */
    private void syncLeftHandleToEntry() {
        TrackEditEntry selectedEntry = entries.get(selectedIndex);
        selectedEntry.rect.left = (int) leftHandle.getTag();
    }

    private void syncRightHandleToEntry() {
        TrackEditEntry selectedEntry = entries.get(selectedIndex);
        selectedEntry.rect.right = (int) rightHandle.getTag();
    }

    /**
     * If auto-scroll is running, it is stopped once the finger leaves both edge zones, but this
     * event still counts as scrolling, so no manual step is applied. Otherwise, moving right
     * inside the right zone scrolls toward the timeline end, and moving left inside the left zone
     * scrolls back to offset 0. Duration is one view width per 1000 ms. Example: 2160 px on a 1080
     * px view gives 2000 ms.
     */
    private boolean scrollToEdgeIfNeeded(float x, float lastX) {
        boolean scrolling = false;
        if (!scroller.isFinished()) {
            if (x > getLeft() + scrollEdgeMargin && x < getRight() - scrollEdgeMargin) {
                scroller.forceFinished(true);
            }
            scrolling = true;
        } else if (getRight() - x <= scrollEdgeMargin && x > lastX) {
            scrollStart = scrollOffset;
            int endX = timeline.getLastFrame().posInRv + timeline.getLastFrame().indicRight - scrollStart;
            int duration = (int) (1000f * endX / getWidth());
            // The Scroller's third argument is a distance, so endX here is the remaining scroll
            // from the current offset, not an absolute x.
            scroller.startScroll(scrollStart, 0, endX, 0, duration);
            scrolling = true;
        } else if (x <= scrollEdgeMargin && x < lastX) {
            // 滑动到左边缘
            scrollStart = scrollOffset;
            int endX = -scrollStart;
            int duration = Math.abs((int) (1000f * endX / getWidth()));
            scroller.startScroll(scrollStart, 0, endX, 0, duration);
            scrolling = true;
        }
        return scrolling;
    }

    /**
     * After a drop, the entry now under the indicator is selected, which need not be the dragged
     * one. If the indicator is over an entry, the handles show on it. The listener gets that
     * index.
     */
    private void finishDrag() {
        int index = getEditIndexFromIndicator();
        if (index != -1) {
            updateLeftHandle(index);
            updateRightHandle(index);
            setHandlesVisibility(View.VISIBLE);
        }
        postEntryUpdate();
        // Runs after the posted range update, so that update still reports the dragged entry.
        post(() -> selectedIndex = index);
        if (trackEditListener != null) {
            trackEditListener.onEditDragChanged(getEditIndexFromIndicator(), false);
            trackEditListener.onEditStateChanged(getEditIndexFromIndicator(), isNextEditLongEnough());
        }
    }

    private void recordTouchDown(MotionEvent event) {
        if (!isTouchDown) {
            isTouchDown = true;
            lastTouchX = event.getX();
        }
    }

    public void setHandlesVisibility(int visibility) {
        leftHandle.setVisibility(visibility);
        rightHandle.setVisibility(visibility);
    }

    /**
     * Only the horizontal extent is tested, in this view's coordinates; a hidden handle never
     * counts as hit.
     */
    public boolean isViewHit(View view, float x) {
        return view.getVisibility() == View.VISIBLE && x >= view.getX() && x <= view.getX() + view.getWidth();
    }

    /**
     * Removing the scroll listener before adding it keeps repeated calls from registering it
     * twice. Layout is posted to the RecyclerView so it runs after its top and height are known.
     */
    public void setupWithRecyclerView(RecyclerView rv, TrimFrameAdapter timeline) {
        recyclerView = rv;
        this.timeline = timeline;
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.post(() -> {
            layoutHandles();
            attachChildViews();
        });
    }

    /**
     * Both bounds are inclusive, so a position exactly on a shared edge matches two entries.
     */
    private int findEntryAtPosition(int x) {
        if (entries == null) {
            return -1;
        }
        // 从后往前遍历，解决边界重叠的选中问题。(上一段结束边界与下一段开始边界重叠，总是默认选择后面的。)
        for (int i = entries.size() - 1; i >= 0; i--) {
            TrackEditEntry entry = entries.get(i);
            if (entry.rect != null && entry.rect.left <= x && entry.rect.right >= x) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the indicator's screen x plus scrollOffset rather than its tag.
     */
    private int getEditIndexFromIndicator() {
        int x = (int) (indicator.getX() + getXScrolled());
        int index = findEntryAtPosition(x);
        return index;
    }

    /**
     * Returns the first entry that starts strictly right of the indicator; the ascending order of
     * entries makes this the nearest one.
     */
    private int getIndicatorNextEditIndex() {
        if (entries == null) {
            return -1;
        }
        int x = getIndicatorPosition();
        for (int i = 0; i < entries.size(); i++) {
            TrackEditEntry entry = entries.get(i);
            if (entry.rect != null && x < entry.rect.left) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A negative index hides only the left handle. Otherwise the handle moves to the entry's left
     * edge without changing its visibility.
     */
    private void updateLeftHandle(int index) {
        if (index < 0) {
            leftHandle.setVisibility(View.INVISIBLE);
            return;
        }
        TrackEditEntry selectedEntry = entries.get(index);
        setLeftHandlePosition(selectedEntry.rect.left);
    }

    private void updateRightHandle(int index) {
        if (index < 0) {
            rightHandle.setVisibility(View.INVISIBLE);
            return;
        }
        TrackEditEntry selectedEntry = entries.get(index);
        setRightHandlePosition(selectedEntry.rect.right);
    }

    /**
     * Turns the Scroller's absolute x into a per-frame delta. Example: scrollStart 300 and currX
     * 340 give dx 40. If the active edit cannot follow, dx is clamped. The RecyclerView and the
     * held handle or entry then move by the same dx, so the edited edge stays under the finger
     * while the content scrolls.
     */
    protected void computeFlingScroll() {
        if (scroller == null || recyclerView == null) {
            return;
        }
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            int currX = scroller.getCurrX();
            int dx = currX - scrollStart;
            scrollStart = currX;
            boolean blocked = isScrollBlocked(dx);
            if (blocked) {
                dx = clampScroll(dx);
            }
            if (dx != 0) {
                recyclerView.scrollBy(dx, 0);
                switch (touchMode) {
                    case TOUCH_LEFT:
                        moveLeftHandle(dx);
                        syncLeftHandleToEntry();
                        updateIndicatorState(RC_LEFT_HANDLE, true);
                        break;

                    case TOUCH_RIGHT:
                        moveRightHandle(dx);
                        syncRightHandleToEntry();
                        updateIndicatorState(RC_RIGHT_HANDLE, true);
                        break;

                    case TOUCH_DRAG:
                        moveSelectedEntry(dx);
                        updateIndicatorState(RC_INDICATOR, true);
                        break;
                }
                postInvalidate();
            }
        }
    }

    /**
     * An idle mode is never blocked, so plain auto-scroll moves freely.
     */
    private boolean isScrollBlocked(int dx) {
        if (dx == 0) {
            return false;
        }
        switch (touchMode) {
            case TOUCH_LEFT:
                return !canTrimLeft(dx);
            case TOUCH_RIGHT:
                return !canTrimRight(dx);
            case TOUCH_DRAG:
                return !canMoveEntry(dx);
        }
        return false;
    }

    /**
     * Replaces a blocked step with the step that stops just short of the limit for the current
     * mode.
     */
    private int clampScroll(int dx) {
        if (dx == 0) {
            return 0;
        }
        switch (touchMode) {
            case TOUCH_LEFT:

                int lvalue = clampLeftHandleDelta(dx);
                return lvalue;
            case TOUCH_RIGHT:

                int rvalue = clampRightHandleDelta(dx);
                return rvalue;
            case TOUCH_DRAG:
                int value = clampEntryDelta(dx);
                return value;
            default:
                return dx;
        }
    }

    /**
     * Checks the timeline end, the next entry, the music end and the minimum duration, in that
     * order, and returns at the first limit crossed. Example: right edge 900, next entry starting
     * at 950, dx 80 gives 950 - 900 - 1 = 49. Minimum-duration example: left 100, right 200,
     * minimum 30 px gives 100 - 200 + 30 + 1 = -69, leaving a width of 31 px.
     */
    private int clampRightHandleDelta(int dx) {
        if (dx == 0) {
            return 0;
        }
        //超过当前轨道范围
        if (getRightHandlePosition() + dx >= timeline.getLastFrame().posInRv + timeline.getLastFrame().indicRight) {
            return timeline.getLastFrame().posInRv + timeline.getLastFrame().indicRight - getRightHandlePosition() - 1;
        }
        //覆盖右边段
        if (overlapsNext(selectedIndex, dx)) {
            TrackEditEntry nextEntry = entries.get(selectedIndex + 1);
            TrackEditEntry selectedEntry = entries.get(selectedIndex);
            return nextEntry.rect.left - selectedEntry.rect.right - 1;
        }
        //超过音乐结束位置
        if (isPastMusicEnd(dx)) {
            return getMusicEndPointOffset();
        }
        //保证最短编辑时长
        long leftTime = positionToTime(getLeftHandlePosition());
        long rightTime = positionToTime(getRightHandlePosition() + dx);
        if (rightTime - leftTime < MIN_EDIT_DURATION) {
            return getLeftHandlePosition() - getRightHandlePosition() + timeToPosition(MIN_EDIT_DURATION) + 1;
        }
        return dx;
    }

    /**
     * Mirror of the right-edge clamp. Example: first frame at 540, left edge 560, dx -40 puts the
     * edge at 520 <= 540. It returns 540 - 560 + 1 = -19, so the edge stops at 541.
     */
    private int clampLeftHandleDelta(int dx) {
        //拖动范围不能超过轨道起点
        if ((getLeftHandlePosition() + dx <= timeline.getFirstFrame().posInRv)) {
            return timeline.getFirstFrame().posInRv - getLeftHandlePosition() + 1;
        }
        //覆盖左边段
        if (overlapsPrevious(selectedIndex, dx)) {
            TrackEditEntry previousEntry = entries.get(selectedIndex - 1);
            TrackEditEntry selectedEntry = entries.get(selectedIndex);
            return previousEntry.rect.right - selectedEntry.rect.left + 1;
        }
        //左边超过音乐起始点
        if (isBeforeMusicStart(dx)) {
            // Returns the pixel step that brings the trim-in point back to 0.
            return getMusicStartPointOffset();
        }
        //保证最短编辑时长
        long leftTime = positionToTime(getLeftHandlePosition() + dx);
        long rightTime = positionToTime(getRightHandlePosition());
        if (rightTime - leftTime < MIN_EDIT_DURATION) {
            return getRightHandlePosition() - getLeftHandlePosition() - timeToPosition(MIN_EDIT_DURATION) - 1;
        }
        return dx;
    }

    /**
     * Keeps a whole-entry move inside the timeline and between its neighbours, leaving 1 px of
     * space. An out-of-range selection passes dx through unchanged.
     */
    private int clampEntryDelta(int dx) {
        if (selectedIndex < 0 || selectedIndex >= entries.size()) {
            return dx;
        }
        TrackEditEntry entry = entries.get(selectedIndex);
        int newRight = entry.rect.right + dx;
        //超过左边界
        if (entry.rect.left + dx <= timeline.getFirstFrame().posInRv) {
            return timeline.getFirstFrame().posInRv - entry.rect.left + 1;
        }
        ///超过右边界
        if (newRight >= timeline.getLastFrame().posInRv + timeline.getLastFrame().indicRight) {
            return timeline.getLastFrame().posInRv + timeline.getLastFrame().indicRight - entry.rect.right - 1;
        }
        //覆盖左边段
        if (overlapsPrevious(selectedIndex, dx)) {
            TrackEditEntry previousEntry = entries.get(selectedIndex - 1);
            return previousEntry.rect.right - entry.rect.left + 1;
        }
        if (overlapsNext(selectedIndex, dx)) {
            TrackEditEntry nextEntry = entries.get(selectedIndex + 1);
            return nextEntry.rect.left - entry.rect.right - 1;
        }
        return dx;
    }

    /**
     * Uses strict comparisons, so an entry may end up exactly touching the timeline bounds or a
     * neighbour.
     */
    private boolean canMoveEntry(int dx) {
        if (selectedIndex < 0 || selectedIndex >= entries.size()) {
            return false;
        }
        TrackEditEntry entry = entries.get(selectedIndex);
        int newRight = entry.rect.right + dx;
        //超过左边界
        if (entry.rect.left + dx < timeline.getFirstFrame().posInRv) {
            return false;
        }
        ///超过右边界
        if (newRight > timeline.getLastFrame().posInRv + timeline.getLastFrame().indicRight) {
            return false;
        }

        //覆盖左边段
        if (overlapsPrevious(selectedIndex, dx)) {
            return false;
        }
        //覆盖右边段
        if (overlapsNext(selectedIndex, dx)) {
            return false;
        }
        return true;
    }

    /**
     * Rejects a left-edge step that would pass the timeline start, overlap the previous entry,
     * move the trim-in point before 0, or leave less than MIN_EDIT_DURATION. The duration here is
     * measured with the ruler's own position2time.
     */
    private boolean canTrimLeft(int dx) {
        if (dx == 0) {
            return true;
        }
        //拖动范围不能超过轨道起点
        if ((getLeftHandlePosition() + dx < timeline.getFirstFrame().posInRv)) {
            return false;
        }
        //覆盖左边段
        if (overlapsPrevious(selectedIndex, dx)) {
            return false;
        }
        //左边超过音乐起始点
        if (isBeforeMusicStart(dx)) {
            return false;
        }
        //保证最短编辑时长
        long leftTime = timeline.getRuler().position2time(getLeftHandlePosition() + dx);
        long rightTime = timeline.getRuler().position2time(getRightHandlePosition());
        if (rightTime - leftTime < MIN_EDIT_DURATION) {
            return false;
        }
        return true;
    }

    /**
     * Right-edge counterpart of canTrimLeft, bounded by the timeline end, the next entry and the
     * music's totalTime.
     */
    private boolean canTrimRight(int dx) {
        if (dx == 0) {
            return true;
        }
        //拖动范围不能超过轨道终点
        if ((getRightHandlePosition() + dx > timeline.getLastFrame().posInRv + timeline.getLastFrame().indicRight)) {
            return false;
        }
        if (overlapsNext(selectedIndex, dx)) {
            return false;
        }
        //超过音乐结束位置
        if (isPastMusicEnd(dx)) {
            return false;
        }
        //保证最短编辑时长
        long leftTime = timeline.getRuler().position2time(getLeftHandlePosition());
        long rightTime = timeline.getRuler().position2time(getRightHandlePosition() + dx);
        if (rightTime - leftTime < MIN_EDIT_DURATION) {
            return false;
        }
        return true;
    }

    /**
     * Time of the entry's left edge measured from the first frame's posInRv; an invalid index
     * gives 0.
     */
    private long getEntryLeftTime(int index) {
        if (entries == null || index == -1 || entries.size() <= index) {
            return 0;
        }
        return positionToTime(entries.get(index).rect.left - timeline.getFirstFrame().posInRv);
    }

    private long getEntryRightTime(int index) {
        if (entries == null || index == -1 || entries.size() <= index) {
            return 0;
        }
        return positionToTime(entries.get(index).rect.right - timeline.getFirstFrame().posInRv);
    }

    /**
     * Media trim-in point: defaultTrimIn plus the time of the entry's getHandleOffsetPosition.
     * getEntryTrimOut adds the time of the entry's current width.
     */
    private long getEntryTrimIn(int index) {
        if (entries == null || index == -1 || entries.size() <= index) {
            return 0;
        }
        TrackEditEntry selectedEntry = entries.get(index);
        long delta = positionToTime(selectedEntry.getHandleOffsetPosition());
        return selectedEntry.defaultTrimIn + delta;
    }

    private long getEntryTrimOut(int index) {
        if (entries == null || index == -1 || entries.size() <= index) {
            return 0;
        }
        TrackEditEntry selectedEntry = entries.get(index);
        long in = getEntryTrimIn(index);
        long duration = positionToTime(selectedEntry.rect.right - selectedEntry.rect.left);
        return in + duration;
    }

    /**
     * Predicts the trim-in point after shifting the left edge by dx; below 0 means the edge would
     * pass the start of the music.
     */
    private boolean isBeforeMusicStart(int dx) {
        TrackEditEntry entry = entries.get(selectedIndex);
        long delta = positionToTime(entry.getHandleOffsetPosition() + dx);
        long trimIn = entry.defaultTrimIn + delta;
        return trimIn < 0;
    }

    /**
     * True when trim-in plus the duration after widening by dx would exceed totalTime.
     */
    private boolean isPastMusicEnd(int dx) {
        TrackEditEntry entry = entries.get(selectedIndex);
        long trimIn = positionToTime(entry.getHandleOffsetPosition()) + entry.defaultTrimIn;
        long duration = positionToTime(entry.rect.right - entry.rect.left + dx);
        return trimIn + duration > entry.totalTime;
    }

    /**
     * Pixel step that moves the trim-in point exactly to 0; negative while trim-in is positive.
     */
    private int getMusicStartPointOffset() {
        TrackEditEntry selectedEntry = entries.get(selectedIndex);
        long delta = positionToTime(selectedEntry.getHandleOffsetPosition());
        long trimIn = selectedEntry.defaultTrimIn + delta;
        return timeToPosition(0 - trimIn);
    }

    /**
     * Pixels still available before trim-in plus the current duration reaches totalTime.
     */
    private int getMusicEndPointOffset() {
        TrackEditEntry selectedEntry = entries.get(selectedIndex);
        long trimIn = positionToTime(selectedEntry.getHandleOffsetPosition()) + selectedEntry.defaultTrimIn
                + positionToTime(selectedEntry.rect.right - selectedEntry.rect.left);
        return timeToPosition(selectedEntry.totalTime - trimIn);
    }

    public void moveLeftHandle(int dx) {
        if (dx == 0) {
            return;
        }
        setLeftHandlePosition(getLeftHandlePosition() + dx);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The tag keeps the content position. The handle is placed so its right edge meets the entry's
     * left edge on screen. Example: position 800, scrollOffset 300, width 54 gives x 446.
     */
    private void setLeftHandlePosition(int position) {
        leftHandle.setTag(position);
        leftHandle.setX(position - scrollOffset - leftHandle.getLayoutParams().width);
    }

    public void moveRightHandle(int dx) {
        if (dx == 0) {
            return;
        }
        setRightHandlePosition(getRightHandlePosition() + dx);
    }

    /**
     * The right handle's left edge sits on the entry's right edge, so both handles frame the entry
     * from outside.
     */
    private void setRightHandlePosition(int position) {
        rightHandle.setTag(position);
        rightHandle.setX(position - scrollOffset);
    }

    /**
     * Nothing is checked here; callers test or clamp dx first. The drag offset grows with the
     * edges so drawBitmapTiles keeps the tiles attached to the entry.
     */
    private void moveSelectedEntry(int dx) {
        TrackEditEntry selectedEntry = entries.get(selectedIndex);
        selectedEntry.rect.left += dx;
        selectedEntry.rect.right += dx;
        selectedEntry.longPressDragOffsetPosition += dx;
    }

    /**
     * The first entry and out-of-range indices never overlap; touching the previous entry's right
     * edge is allowed.
     */
    private boolean overlapsPrevious(int index, int dx) {
        if (entries == null || index == 0 || index <= 0 || entries.size() <= index) {
            return false;
        }
        TrackEditEntry selectedEntry = entries.get(index);
        TrackEditEntry previousEntry = entries.get(index - 1);
        return selectedEntry.rect.left + dx < previousEntry.rect.right;
    }

    /**
     * The last entry and out-of-range indices never overlap; touching the next entry's left edge
     * is allowed.
     */
    private boolean overlapsNext(int index, int dx) {
        if (entries == null || entries.size() == index + 1 || index < 0 || entries.size() <= index + 1) {
            return false;
        }
        TrackEditEntry selectedEntry = entries.get(index);
        TrackEditEntry nextEntry = entries.get(index + 1);
        return selectedEntry.rect.right + dx > nextEntry.rect.left;
    }

    /**
     * The tag records the content position the indicator marks, and x places it on screen. For the
     * right handle, the indicator's own width is subtracted so it ends at the handle. Any other
     * value leaves the indicator in place but still refreshes the time label beside it and, when
     * notify is set, seeks playback.
     */
    public void updateIndicatorState(int center, boolean notify) {
        switch (center) {
            case RC_LEFT_HANDLE:
                indicator.setTag(getLeftHandlePosition());
                indicator.setX(leftHandle.getX() + leftHandle.getLayoutParams().width);
                break;
            case RC_RIGHT_HANDLE:
                indicator.setTag(getRightHandlePosition());
                indicator.setX(rightHandle.getX() - indicator.getLayoutParams().width);
                break;
            case RC_INDICATOR:
                indicator.setTag(scrollOffset + (screenWidth / 2));
                indicator.setX((screenWidth / 2));
                break;
        }
        indicatorTimeText.setX(indicator.getX() + ScreenUtils3.dpToPx(context, indicatorWidthDp + indicatorTextOffsetDp));
        indicatorTimeText.setText(TimeFormatter.formatDurationFromMillis(getIndicatorTime()));
        if (notify) {
            notifyTimeChanged();
        }
    }

    private void notifyTimeChanged() {
        if (videoControlListener != null) {
            videoControlListener.onSeek(getIndicatorTime());
        }
    }

    /**
     * Deferred to a later message-loop turn, so it reports the selected index and entry rect as
     * they are then, not at call time. Nothing is reported when no entry is selected.
     */
    private void postEntryUpdate() {
        post(()->{
            if (trackEditListener != null && selectedIndex != -1) {
                trackEditListener.onEditRangeChanged(selectedIndex, getEntryLeftTime(selectedIndex), getEntryRightTime(selectedIndex), getEntryTrimIn(selectedIndex), getEntryTrimOut(selectedIndex));
            }
        });

    }

    /**
     * Brings the left edge to screen centre. Example: edge 1200, scrollOffset 300, screen 1080
     * gives dx 1200 - 840 = 360. The scroll triggers onScrolled, which re-places the handles.
     */
    private void scrollToLeftHandle() {
        int dx = getLeftHandlePosition() - (scrollOffset + screenWidth / 2);
        recyclerView.scrollBy(dx, 0);
    }

    private void scrollToRightHandle() {
        // The indicator width is also subtracted, so after scrolling the indicator can end at the
        // right handle as RC_RIGHT_HANDLE places it.
        int dx = getRightHandlePosition() - (scrollOffset + screenWidth / 2 + indicator.getLayoutParams().width);
        recyclerView.scrollBy(dx, 0);
    }

    @Override
    public int positionToX(int position) {
        return position - scrollOffset;
    }

    public int toScreenX(int position) {
        return position - scrollOffset;
    }

    /**
     * Reads the content position stored in the tag; 0 before the handle was ever placed.
     */
    public int getLeftHandlePosition() {
        Object tag = leftHandle.getTag();
        if (tag instanceof Integer) {
            return (int) tag;
        }
        return 0;
    }

    public int getRightHandlePosition() {
        Object tag = rightHandle.getTag();
        if (tag instanceof Integer) {
            return (int) tag;
        }
        return 0;
    }

    /**
     * Measures from half a screen width rather than from the first frame's posInRv; addEditEntry
     * reports these values as the entry range.
     */
    private long getLeftHandleTime() {
        return positionToTime(getLeftHandlePosition() - screenWidth / 2);
    }

    private long getRightHandleTime() {
        return positionToTime(getRightHandlePosition() - screenWidth / 2);
    }

    public void setOnVideoControlListener(PlaybackListener2 controlListener) {
        videoControlListener = controlListener;
    }

    /**
     * Inset by edgeStrokeDp / 2 so the box stroke stays inside the RecyclerView band; 0 before
     * setup.
     */
    public int getDrawRectTop() {
        return recyclerView != null ? recyclerView.getTop() + ScreenUtils3.dpToPx(context, edgeStrokeDp / 2) : 0;
    }

    public int getDrawRectBottom() {
        return recyclerView != null ? recyclerView.getBottom() - ScreenUtils3.dpToPx(context, edgeStrokeDp / 2) : 0;
    }

    private int getIndicatorPosition() {
        Object tag = indicator.getTag();
        if (tag instanceof Integer) {
            int x = (int) tag;
            return x;
        }
        return 0;
    }

    /**
     * Time of the indicator measured from the first frame, clamped to 0 for positions before it.
     */
    public long getIndicatorTime() {
        return positionToTime(getIndicatorPosition() - timeline.getFirstFrame().posInRv);
    }


    /**
     * Posted to the RecyclerView so it runs after layout. The in-point time becomes a content
     * position from the first frame, e.g. a quarter of the duration on a 2000 px trim width plus
     * posInRv 540 gives 1040. The entry is inserted before the first entry starting further right
     * and capped at that entry's left edge. Otherwise it is appended and capped at trimWidth plus
     * half a screen. An insert selects the new entry; an append selects the last entry only when
     * nothing was selected.
     */
    public void addEditEntry(long inPointTime, long trimIn, long trimOut, long totalTime, LongSparseArray2<String> musicTag, boolean autoPlay) {
        recyclerView.post(()->{
            Log.d("track", "addEditData: inPointTime =" + inPointTime + ";trimIn = " + trimIn + ";trimOut = " + trimOut + ";musicTag = " + musicTag);
            int editLeftPosition = timeToPosition(inPointTime) + timeline.getFirstFrame().posInRv;
            int top = getDrawRectTop();
            int bottom = getDrawRectBottom();
            boolean inserted = false;
            for (int i = 0; i < entries.size(); i++) {
                TrackEditEntry actual = entries.get(i);
                Rect area = actual.rect;
                if (editLeftPosition < area.left) {
                    entries.add(i, createEntry(trimIn, trimOut, editLeftPosition, area.left, totalTime, top, bottom, musicTag));
                    selectedIndex = i;
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                entries.add(createEntry(trimIn, trimOut, editLeftPosition, timeline.getTrimWidth() + screenWidth / 2, totalTime, top, bottom, musicTag));
            }
            if (selectedIndex < 0) {
                selectedIndex = entries.size() - 1;
            }
            setHandlesVisibility(View.VISIBLE);
            updateLeftHandle(selectedIndex);
            updateRightHandle(selectedIndex);
            invalidate();

            scrollToLeftHandle();
            // notify is false, so the indicator moves to the left handle without seeking; the
            // range is reported right after.
            updateIndicatorState(RC_LEFT_HANDLE, false);
            if (trackEditListener != null && selectedIndex != -1) {
                trackEditListener.onEditStateChanged(selectedIndex, false);
                trackEditListener.onEditRangeChanged(selectedIndex, getLeftHandleTime(), getRightHandleTime(), getEntryTrimIn(selectedIndex), getEntryTrimOut(selectedIndex));
            }
            if (autoPlay && videoControlListener != null) {
                videoControlListener.onPlay();
            }
        });

    }

    /**
     * The width comes from trimOut minus trimIn. Both edges are capped at maxRight, so a start
     * past the limit yields a zero-width box at maxRight.
     */
    private TrackEditEntry createEntry(long trimIn, long trimOut, int editLeftPosition, int maxRight, long musicTotalTime, int top, int bottom, LongSparseArray2<String> musicTag) {
        int right = editLeftPosition + timeToPosition(trimOut - trimIn);
        if (right > maxRight) right = maxRight;
        if (editLeftPosition > maxRight) editLeftPosition = maxRight;
        Rect rect = new Rect(editLeftPosition, top, right, bottom);
        TrackEditEntry entry = new TrackEditEntry(rect, trimIn, trimIn + positionToTime(right), musicTotalTime, editLeftPosition, trimIn);
        entry.musicTag = musicTag;
        return entry;
    }

    public int getXScrolled() {
        return scrollOffset;
    }

    /**
     * Scrolls by the difference needed to make scrollOffset equal the mapped position.
     */
    public void scrollToTime(long time) {
        if (recyclerView != null) {
            scrollToPosition(timeToPosition(time));
        }
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollBy(position - scrollOffset, 0);
    }

    /**
     * deltaTime is cumulative, and only forward movement scrolls. Example: baseline 100 px, a call
     * mapping to 130 scrolls 30; a later call mapping to 120 does nothing and keeps the baseline
     * at 130. After resetLastScroll the first call only sets the baseline.
     */
    public void scrollByTime(long deltaTime) {
        int deltaX = timeline.getRuler().time2position(deltaTime);
        if (lastScrollPosition == -1) {
            lastScrollPosition = deltaX;
        }
        int delta = deltaX - lastScrollPosition;
        if (delta >= 0) {
            lastScrollPosition = deltaX;
            recyclerView.scrollBy(delta, 0);
        }
    }

    public void clearEntries() {
        entries.clear();
        setHandlesVisibility(View.INVISIBLE);
        invalidate();
    }

    /**
     * Only the stored offset is zeroed; the RecyclerView itself is not scrolled.
     */
    public void resetScroll() {
        scrollOffset = 0;
    }

    public boolean isReady() {
        return recyclerView != null && timeline != null;
    }

    /**
     * Invalid indices are ignored. Otherwise the selection is cleared, the handles are hidden, and
     * the listener hears -1 along with the gap check from the indicator.
     */
    public void removeEntry(int index) {
        if (index < 0 || index >= entries.size()) {
            return;
        }
        selectedIndex = -1;
        entries.remove(index);
        setHandlesVisibility(View.INVISIBLE);
        invalidate();
        if (trackEditListener != null) {
            trackEditListener.onEditStateChanged(selectedIndex, isNextEditLongEnough());
        }
    }

    public void resetLastScroll() {
        this.lastScrollPosition = -1;
    }

    public void setOnTrackEditViewListener(TrackEditListener listener){
        trackEditListener = listener;
    }

    /**
     * onEditRangeChanged receives the timeline-relative left and right times, then the trim-in and
     * trim-out values in its last two slots. onEditDragChanged gets true on each drag event and
     * false when the drag ends.
     */
    public interface TrackEditListener {
        void onEditRangeChanged(int index, long left, long right, long oldLeft, long oldRight);
        void onEditStateChanged(int index, boolean longEnough);
        void onEditDragChanged(int lastIndex, boolean dropped);
    }
}
