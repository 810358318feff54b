/*
 * Wraps a RecyclerView with a draggable thumb ImageView near its right edge. Layout puts the list
 * at the origin and the thumb 45dp down, and a scroll listener shows or hides the thumb and moves
 * it in proportion to the list's scroll offset. Touches on the thumb are intercepted, and finger
 * movement shifts the thumb and scrolls the list by a proportional amount. trackBounds,
 * thumbCenter, lastTouchY and dragging are shared by the touch, scroll and layout paths, and
 * dragging stops listener-driven thumb moves during a drag.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.player.ColumnResources;
import app.player.ErrorReporter2;

import com.bilibili.column.helper.ColumnUtils;

/**
 * A {@link android.view.ViewGroup} layout that draws and manages a scrollbar object
 * for a {@link android.support.v7.widget.RecyclerView}. The scroll thumb object is a Drawable stored in a ImageView instance.
 *
 * <p>The thumb is only shown while the scroll panel is enabled and the scrollable content
 * is more than three times the height of the RecyclerView.</p>
 *
 */
public class FastScrollRecyclerView extends ViewGroup {
    /**
     * Target top of the thumb in pixels: the list-derived offset plus 45dp, replaced by the
     * thumb's actual top after each move.
     */
    private int thumbOffset;

    private RecyclerView recyclerView;
    private ImageView thumbImage;

    /**
     * Latched to true once the scroll range exceeds three list heights and never reset.
     */
    private boolean scrollable;
    private boolean scrollPanelEnabled;

    /**
     * Vertical centre of the thumb, used for hit-testing and for the 2px no-op check in
     * dragThumbTo.
     */
    private int thumbCenter;
    private int lastTouchY;

    /**
     * Index 0 is the list top plus 45dp and index 1 is the list bottom, after updateTrackBounds
     * runs.
     */
    private final int[] trackBounds = new int[2];
    private boolean dragging;

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Children are looked up again in onMeasure and onLayout, so children added after
        // construction are still found.
        findChildViews();
    }

    public void hideThumb() {
        if (thumbImage != null) {
            thumbImage.setVisibility(GONE);
        }
    }

    public void showThumb() {
        if (thumbImage != null) {
            thumbImage.setVisibility(VISIBLE);
        }
    }

    public void setScrollPanelEnable(boolean enable) {
        scrollPanelEnabled = enable;
    }

    /**
     * Works out the delta between the old and new thumbOffset and moves the thumb only if its new
     * top stays below trackBounds[0]. For example, old 100 and new 130 give delta 30, so a thumb
     * at top 120 moves to 150.
     */
    private void updateThumbPosition() {
        try {
            final int oldThumbOffset = thumbOffset;
            updateThumbOffset(recyclerView.computeVerticalScrollOffset());
            thumbOffset += ColumnUtils.dpToPx(getContext(), 45);
            final int offsetDelta = thumbOffset - oldThumbOffset;
            final int thumbTop = thumbImage.getTop() + offsetDelta;
            if (thumbTop > trackBounds[0]) {
                thumbImage.offsetTopAndBottom(offsetDelta);
                thumbOffset = thumbTop;
                thumbCenter = thumbImage.getTop()
                        + (thumbImage.getMeasuredHeight() / 2);
            }
        } catch (ArithmeticException ex) {
            // Arithmetic failures are reported instead of being thrown out of the scroll or layout
            // pass.
            ErrorReporter2.report(ex);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int y = (int) event.getY();
        // Always returning true keeps the rest of the gesture coming to this view once it has been
        // intercepted.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = y;
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Drag moves count only while both the finger and the thumb lie inside the track.
            if (scrollPanelEnabled && y <= trackBounds[1]
                    && y >= trackBounds[0]
                    && thumbImage.getTop() >= trackBounds[0]
                    && thumbImage.getBottom() <= trackBounds[1]) {
                dragging = true;

                // Large jumps are limited to a fixed step
                int delta = y - lastTouchY;
                int touchValue = y;
                // For example, lastTouchY 300 and y 550 give a delta of 250, so the thumb moves 80
                // and touchValue becomes 380.
                if (delta > 200) {
                    delta = 80;
                    touchValue = lastTouchY + 80;
                } else if (delta < -200) {
                    delta = -80;
                    touchValue = lastTouchY - 80;
                }

                int top = thumbImage.getTop() + delta;
                int bottom = thumbImage.getBottom() + delta;

                // Strictly inside the track, the thumb and the list move together. Past the bottom
                // the list jumps to the second-to-last item, and past the top it jumps to position
                // 1.
                if (bottom < trackBounds[1] && top > trackBounds[0]) {
                    thumbImage.offsetTopAndBottom(delta);
                    dragThumbTo(touchValue);
                    lastTouchY = touchValue;
                } else if (bottom > trackBounds[1]) {
                    recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 2);
                } else if (top < trackBounds[0]) {
                    recyclerView.scrollToPosition(1);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Re-syncs the centre to where the drag left the thumb, because the scroll listener
            // skips updates while dragging.
            thumbCenter = thumbImage.getTop()
                    + (thumbImage.getMeasuredHeight() / 2);
            lastTouchY = 0;
            dragging = false;
        }
        return true;
    }

    /**
     * Set RecyclerView's offset according to current thumb's position while user dragged it.
     */
    private void dragThumbTo(int where) {
        try {
            // The target is clamped to the track. thumbCenter is not updated during a drag, so the
            // 2px check compares against the centre where the drag began.
            int minDist = trackBounds[0];
            int maxDist = trackBounds[1];
            where = Math.max(minDist, Math.min(maxDist, where));
            if (Math.abs(thumbCenter - where) < 2) {
                return;
            }

            // lastTouchY still holds the previous finger position here because onTouchEvent
            // updates it only after this call.
            int scrollDistance = computeScrollDelta(lastTouchY, where, trackBounds,
                    recyclerView.computeVerticalScrollRange(),
                    recyclerView.computeVerticalScrollOffset(),
                    recyclerView.getHeight());
            if (scrollDistance != 0) {
                recyclerView.scrollBy(0, scrollDistance);
            }
        } catch (ArithmeticException ex) {
            ErrorReporter2.report(ex);
        }
    }

    /**
     * Maps a thumb movement on the track to a list scroll distance; returns 0 if the
     * resulting offset would leave the scrollable range.
     */
    private int computeScrollDelta(float start, float end, int[] trackBounds,
                                   int rangeHeight, int offsetInList, int listHeight) {
        int diff;
        int trackHeight = trackBounds[1] - trackBounds[0];
        // A zero-height track yields 0, which avoids division by zero.
        if (trackHeight != 0) {
            int scrollHeight = rangeHeight - listHeight;
            // Uses a float ratio so that small moves are not truncated to zero. For example, track
            // 45..1000 (955px), range 5000 and list height 1000 give scrollHeight 4000, so an 80px
            // move gives 335. At offset 3800 that proposes 4135, which is at least 4000, so 0 is
            // returned.
            int rangeHeightDelta = (int) (scrollHeight * ((end - start) / trackHeight));
            int listProposed = offsetInList + rangeHeightDelta;
            if (listProposed >= scrollHeight || listProposed < 0) {
                diff = 0;
            } else {
                diff = rangeHeightDelta;
            }
        } else {
            diff = 0;
        }
        return diff;
    }

    private void updateTrackBounds() {
        trackBounds[0] = recyclerView.getTop()
                + ColumnUtils.dpToPx(getContext(), 45);
        trackBounds[1] = recyclerView.getTop()
                + recyclerView.getHeight();
    }

    void updateThumbOffset(int offsetInList) {
        // Maps the list offset onto thumb travel, which is the list height minus the thumb height
        // minus 45dp. For example, offset 2000, height 1000, thumb 60 and 45dp = 135 give
        // 2000*805/4000 = 402. Multiplying before dividing keeps integer precision, and a zero
        // range leaves thumbOffset unchanged.
        if (recyclerView.computeVerticalScrollRange() - recyclerView.getHeight() != 0) {
            thumbOffset = offsetInList
                    * (recyclerView.getHeight() - thumbImage.getHeight() - ColumnUtils.dpToPx(getContext(), 45))
                    / (recyclerView.computeVerticalScrollRange() - recyclerView.getHeight());
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // Once latched, later shrinking of the content does not hide the thumb.
            if (!scrollable) {
                scrollable = rv.computeVerticalScrollRange() > rv.getHeight() * 3;
            }

            boolean needShowThumb = scrollPanelEnabled && scrollable;
            if (needShowThumb) {
                showThumb();
            } else {
                hideThumb();
            }
            // Skipped while dragging so that the drag-driven scrollBy does not move the thumb a
            // second time.
            if (scrollPanelEnabled && !dragging) {
                updateThumbPosition();
            }
        }
    };

    /**
     * Find child views and register needed event listener. Does nothing once both
     * the RecyclerView and the thumb have been found.
     */
    private void findChildViews() {
        if (recyclerView == null || thumbImage == null) {
            if (getChildCount() > 0) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // If several ImageViews are present, the last one becomes the thumb.
                    if (child instanceof ImageView) {
                        thumbImage = (ImageView) child;
                        thumbImage.setImageResource(ColumnResources.DrawableRes2.ic_scroll_thumb);
                    }

                    if (child instanceof RecyclerView) {
                        recyclerView = (RecyclerView) child;
                        recyclerView.addOnScrollListener(scrollListener);
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        findChildViews();

        if (recyclerView != null) {
            // Allocate all the extra space to the RecyclerView
            int contentWidth = getMeasuredWidth();
            // Subtract the padding on both sides
            contentWidth -= getPaddingRight();
            contentWidth -= getPaddingLeft();
            // The RecyclerView gets exactly the padded content size, and the thumb gets its
            // drawable's intrinsic size.
            int rvWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);

            int contentHeight = getMeasuredHeight();
            contentHeight -= getPaddingTop();
            contentHeight -= getPaddingBottom();
            int rvHeightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);

            recyclerView.measure(rvWidthSpec, rvHeightSpec);

            Drawable image = ColumnUtils.getDrawableCompat(ColumnResources.DrawableRes2.ic_scroll_thumb);
            int width = image.getIntrinsicWidth();
            int height = image.getIntrinsicHeight();
            int iWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int iHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            thumbImage.measure(iWidth, iHeight);
            // Set relative to 0 before layout. It is corrected on the next finger lift or
            // listener-driven thumb move.
            thumbCenter = thumbImage.getMeasuredHeight() / 2;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        findChildViews();

        if (recyclerView != null) {
            int recyclerViewWidth = recyclerView.getMeasuredWidth();
            int recyclerViewHeight = recyclerView.getMeasuredHeight();
            // The list is placed at 0,0 even though its size was reduced by the padding during
            // measure.
            recyclerView.layout(0, 0, recyclerViewWidth, recyclerViewHeight);

            int margin = ColumnUtils.dpToPx(getContext(), 12);
            int thumbWidth = thumbImage.getMeasuredWidth();
            int thumbHeight = thumbImage.getMeasuredHeight();
            // The thumb spans from thumbWidth+12dp left of the list's right edge to that edge,
            // starting 45dp from the top.
            thumbImage.layout(recyclerView.getMeasuredWidth() - thumbWidth - margin,
                    ColumnUtils.dpToPx(getContext(), 45),
                    recyclerView.getMeasuredWidth(), ColumnUtils.dpToPx(getContext(), 45) + thumbHeight);

            trackBounds[0] = recyclerView.getTop();
            trackBounds[1] = recyclerView.getTop() + recyclerView.getHeight();
            // Resetting thumbOffset to the thumb's laid-out top lets updateThumbPosition shift the
            // thumb from there by the list-derived offset.
            thumbOffset = ColumnUtils.dpToPx(getContext(), 45);
            updateTrackBounds();

            if (scrollPanelEnabled) {
                updateThumbPosition();
            }
        }
    }

    boolean isTouchOnThumb(float x, float y) {
        // Horizontally only a lower bound is checked, and vertically the touch must fall within
        // half the thumb height of thumbCenter.
        return thumbImage.getVisibility() == VISIBLE
                && x >= recyclerView.getMeasuredWidth()-thumbImage.getMeasuredWidth()
                && y >= (thumbCenter-thumbImage.getMeasuredHeight()/2)
                && y <= (thumbCenter+thumbImage.getMeasuredHeight()/2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only touches on the visible thumb are taken from the RecyclerView, and all other touches
        // pass through to the list.
        return isTouchOnThumb(ev.getX(), ev.getY());
    }
}
