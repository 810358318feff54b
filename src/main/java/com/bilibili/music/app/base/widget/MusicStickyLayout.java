/*
 * Stacks a header above a container whose first child in main_container is a RecyclerView, and
 * scrolls the whole layout vertically to slide the header away. Measuring adds the header's height
 * so the content still fills the screen once the header is scrolled off. dispatchTouchEvent,
 * onInterceptTouchEvent and onTouchEvent share lastTouchY and the intercepting flag to decide
 * whether a drag moves this layout or the list. When the header is fully scrolled off, the drag or
 * remaining fling is handed to the list. On release the layout either animates to 0 or maxScrollY
 * or flings through Scroller and computeScroll. setRemainHeight sets the snap threshold and the
 * scroll limit used by the listener and by collapse.
 */
package com.bilibili.music.app.base.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import app.R;

import app.player.DensityUtils;

/**
 * 音频页面 sticky 布局
 */

public class MusicStickyLayout extends LinearLayout {

    private ViewGroup container;
    private View headerView;
    /**
     * Header height from the latest measure; scrollTo clamps the scroll offset to [0,
     * headerHeight].
     */
    private int headerHeight;
    private Scroller scroller;
    private float lastTouchY;
    /**
     * Set on each release from the sign of the vertical velocity; computeScroll uses it to choose
     * between scrolling the layout and handing off to the list.
     */
    private DIRECTION scrollDirection;
    /**
     * True only when the scroll offset equals headerHeight; maintained solely by scrollTo.
     */
    private boolean collapsed;
    private int touchSlop;
    /**
     * Marks a gesture that was restarted as a synthetic DOWN so the matching UP is intercepted.
     */
    private boolean intercepting;
    /**
     * Scroller position from the previous frame, used as the base for incremental downward fling
     * steps.
     */
    private int lastScrollY;
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private ObjectAnimator scrollAnimator;
    /**
     * Upper snap target, derived in setRemainHeight; 0 until that is called.
     */
    private int maxScrollY;
    private int collapseThreshold;
    private boolean expanded;
    private OnCollapseListener collapseListener;
    private int remainHeight;


    public MusicStickyLayout(Context context) {
        this(context, null);
    }

    public MusicStickyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicStickyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        scroller = new Scroller(context);
        // Animates the ScrollY property, so each frame goes through scrollTo and is clamped there.
        scrollAnimator = ObjectAnimator.ofInt(this, "ScrollY", 0, 1);
        scrollAnimator.setDuration(300).setInterpolator(new DecelerateInterpolator());


        // Reports progress on every scroll change, e.g. scrollY 465 with maxScrollY 930 gives 0.5;
        // collapse is reported at headerHeight minus remainHeight, e.g. 600 - 100 = 500.
        getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (collapseListener != null) {
                collapseListener.onScroll((float) getScrollY() / maxScrollY);
                collapseListener.onCollapseChanged(getScrollY() >= headerHeight - remainHeight);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = ((ViewGroup) findViewById(R.id.container));
        headerView = findViewById(R.id.header);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the header's height from its last measurement, and makes the layout that much
        // taller than offered, e.g. 1920 + 600 = 2520 px, so the content below fills the view
        // after the header scrolls off.
        headerHeight = headerView.getMeasuredHeight();
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + headerHeight,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent env) {
        // Every event, including the ones then given to children, feeds the velocity tracker used
        // on release.
        trackVelocity(env);
        int action = env.getAction();
        float dy = env.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = dy;
                break;
            case MotionEvent.ACTION_MOVE:
                float curDy = lastTouchY - dy;
                // A downward drag past the touch slop while collapsed and with the list at its top
                // is resent as a new DOWN so the gesture starts over and onInterceptTouchEvent can
                // take it.
                if (curDy < 0 && Math.abs(curDy) > touchSlop && !intercepting &&
                        isRecyclerViewAtTop(getRecyclerView()) && isCollapsed()) {
                    lastTouchY = dy;
                    intercepting = true;
                    env.setAction(MotionEvent.ACTION_DOWN);
                    return dispatchTouchEvent(env);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is measured in pixels per second, capped at maxFlingVelocity; a
                // negative value means the finger moved up.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = ((int) velocityTracker.getYVelocity());
                scrollDirection = velocity < 0 ? DIRECTION.UP : DIRECTION.DOWN;
                // Snaps open or shut around collapseThreshold, e.g. maxScrollY 930 and threshold
                // 100: expanded at 850 snaps to 930, not expanded at 150 also goes to 930, and not
                // expanded at 50 goes back to 0.
                if ((maxScrollY - getScrollY() < collapseThreshold && expanded && maxScrollY > getScrollY())
                        || (getScrollY() > collapseThreshold && !expanded && getScrollY() < maxScrollY)) {
                    animateExpand(true);
                } else if ((maxScrollY - getScrollY() >= collapseThreshold && expanded) ||
                        (getScrollY() <= collapseThreshold && !expanded)) {
                    animateExpand(false);
                } else if (Math.abs(velocity) > minFlingVelocity) {
                    fling2(-velocity);
                }
                recycleVelocityTracker();
                break;
        }
        return super.dispatchTouchEvent(env);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent env) {
        boolean result = false;
        int action = env.getAction();
        float dy = env.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = dy;
                // A tap while a fling is still moving the layout stops it and takes the gesture,
                // provided the header is showing and the list is at its top.
                if (!scroller.isFinished() && !isCollapsed() && isRecyclerViewAtTop(getRecyclerView())) {
                    scroller.forceFinished(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float curDy = lastTouchY - dy;
                // When not collapsed, any vertical drag past the slop with the list at its top
                // moves the layout; when collapsed, only a downward drag does, so upward drags
                // scroll the list.
                if ((!isCollapsed() && Math.abs(curDy) > touchSlop &&
                        isRecyclerViewAtTop(getRecyclerView())) ||
                        (isCollapsed() && Math.abs(curDy) > touchSlop &&
                                curDy < 0 && isRecyclerViewAtTop(getRecyclerView()))) {
                    lastTouchY = dy;
                    return true;
                }
                if (Math.abs(curDy) > touchSlop) {
                    intercepting = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Takes the UP of a gesture restarted by dispatchTouchEvent so the child does not
                // treat it as a click.
                if (intercepting) {
                    intercepting = false;
                    return true;
                }
                break;
        }
        result = super.onInterceptTouchEvent(env);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent env) {
        boolean result = false;
        switch (env.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first pointer, id 0, drives scrolling; other pointers are passed to the
                // default handling.
                if (env.getPointerId(env.getActionIndex()) == 0) {
                    lastTouchY = env.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (env.getPointerId(env.getActionIndex()) == 0) {
                    // Scrolls by the finger's movement since the last event; scrollTo clamps the
                    // result.
                    scrollBy(0, Math.round(lastTouchY - env.getY(env.findPointerIndex(0))));
                    // Once the header is fully hidden, a synthetic DOWN is dispatched so the child
                    // list receives the rest of the drag, and this event continues as CANCEL.
                    if (isCollapsed()) {
                        intercepting = true;
                        env.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(env);
                        env.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    lastTouchY = env.getY(env.findPointerIndex(0));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_UP:
                intercepting = false;
                break;
        }
        result = super.onTouchEvent(env);
        return result;
    }

    /**
     * true animates to maxScrollY and sets expanded; false animates to 0 and clears it.
     */
    private void animateExpand(boolean collapse) {
        if (collapse) {
            scrollAnimator.setIntValues(getScrollY(), maxScrollY);
            expanded = true;
        } else {
            scrollAnimator.setIntValues(getScrollY(), 0);
            expanded = false;
        }
        scrollAnimator.start();
    }

    public void fling2(int velocity) {
        // Velocity is the negated finger velocity, so an upward finger fling raises the scroll
        // offset; the bounds are left open because scrollTo does the clamping.
        scroller.fling(0, getScrollY(), 0, velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        // Takes the first step now so lastScrollY holds a valid base before computeScroll's first
        // delta.
        scroller.computeScrollOffset();
        lastScrollY = scroller.getCurrY();
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int newY = scroller.getCurrY();
            if (scrollDirection == DIRECTION.UP) {
                // Once collapsed during an upward fling, the remaining velocity goes to the list's
                // own fling and this scroller stops.
                if (isCollapsed()) {
                    int velocityY = scroller.getFinalY() - newY;
                    int duration = scroller.getDuration() - scroller.timePassed();
                    if (getRecyclerView() != null) {
                        getRecyclerView().fling(0, getScrollVelocity(velocityY, duration));
                    }
                    scroller.forceFinished(true);
                } else {
                    scrollTo(0, newY);
                }
            } else {
                if (isRecyclerViewAtTop(getRecyclerView())) {
                    // A downward fling moves the layout only while the list is at its top, by the
                    // scroller's change since the last frame, and stops at offset 0.
                    scrollTo(0, newY - lastScrollY + getScrollY());
                    if (getScrollY() == 0 && !scroller.isFinished()) {
                        scroller.forceFinished(true);
                    }
                }
                invalidate();
            }
            lastScrollY = newY;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // E.g. headerHeight 600: y -20 becomes 0 and not collapsed, y 700 becomes 600 and
        // collapsed; with a zero header height nothing counts as collapsed.
        if (y < 0) {
            y = 0;
        }
        if (y > headerHeight) {
            y = headerHeight;
        }
        if (y == 0 && headerHeight == 0) {
            collapsed = false;
        } else {
            collapsed = y == headerHeight;
        }
        super.scrollTo(x, y);

    }

    public boolean isCollapsed() {
        return this.collapsed;
    }

    private boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                int i = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                View view = recyclerView.getChildAt(0);
                // True when the list has no child views, or when position 0 is first visible and
                // its top sits exactly at the top; false for a missing list or a non-linear layout
                // manager.
                return view == null || i == 0 && view.getTop() == 0;

            }
        }
        return false;
    }

    private RecyclerView getRecyclerView() {
        // The list is expected as the first child of the main_container frame; a missing frame
        // gives null.
        FrameLayout frameLayout = ((FrameLayout) container.findViewById(R.id.main_container));
        return frameLayout == null ? null : ((RecyclerView) frameLayout.getChildAt(0));
    }

    private int getScrollVelocity(int velocityY, int duration) {
        if (scroller == null) {
            return 0;
        } else {
            return (int) scroller.getCurrVelocity();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent event) {
        // Lazily obtained per gesture and released on UP or CANCEL.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * remainHeight is the part of the header left visible; e.g. 100 px at density 2 sets the
     * threshold to 100 and maxScrollY to 1030 - 100 = 930.
     */
    public void setRemainHeight(int remainHeight) {
        this.remainHeight = remainHeight;
        collapseThreshold = this.remainHeight;
        maxScrollY = DensityUtils.dpToPx(getContext(), 515) - this.remainHeight;
    }

    public void setOnCollapseListener(OnCollapseListener listener) {
        this.collapseListener = listener;
    }

    public void collapse() {
        // Animates to the point where remainHeight pixels of the header stay visible, the same
        // point the listener reports as collapsed.
        scrollAnimator.setIntValues(getScrollY(), headerHeight - remainHeight);
        scrollAnimator.start();
    }

    enum DIRECTION {
        UP, DOWN
    }

    public interface OnCollapseListener {

        void onScroll(float offset);

        void onCollapseChanged(boolean isCollapsed);
    }
}
