/*
 * ViewPager for article pages whose horizontal paging can be switched off, and which refuses to
 * page past an edge that a listener reports. dispatchTouchEvent watches each gesture before the
 * pager sees it. It decides once per gesture whether the drag is mainly horizontal, asks the
 * listener whether paging that way is possible, and marks the gesture blocked if not. The
 * intercept and touch handlers page only while scrolling is enabled and, for intercepting, while
 * the current move is not blocked. requestDisallowParent lets callers stop the nearest
 * FullScreenDrawerLayout ancestor from taking touches.
 */
package com.bilibili.column.ui.detail;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import app.player.ColumnResources;
import app.player.ErrorReporter2;
import app.player.ToastHelper;

import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.widget.FullScreenDrawerLayout;

public class WebViewPager extends ViewPager {
    private static final String TAG = "WebViewPager";
    private boolean scrollEnabled = false; //横向滚动是否可用
    private ScrollListener scrollListener;
    private boolean allowScrollChange = true;// 是否允许scrollEnabled属性改变

    private long lastToastTime = 0;
    private float lastX;
    private float lastY;
    private boolean firstMove = true;
    private boolean dragging;
    private boolean horizontalDrag;

    /**
     * Set on a blocked horizontal move and cleared on each ACTION_DOWN; onInterceptTouchEvent
     * reads it.
     */
    public boolean isScrollBlocked; //横向滚动被拦截
    private ViewGroup drawerParent;

    public int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private int minDragDistance;

    public WebViewPager(Context context) {
        this(context, null);
    }

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Distance a drag must cover before the edge toast can appear.
        minDragDistance = ColumnUtils.dpToPx(context, 50);
    }

    /**
     * The drawer ancestor is looked up once and then cached. With none in the hierarchy the call
     * does nothing, and the lookup runs again on the next call.
     */
    public void requestDisallowParent(boolean disallowIntercept) {
        if (drawerParent == null) {
            drawerParent = findDrawerParent(this);
        }
        if (drawerParent != null) {
            drawerParent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Walks up the parents recursively and returns null at the first parent that is not a
     * ViewGroup.
     */
    private ViewGroup findDrawerParent(ViewGroup viewGroup) {
        ViewParent viewParent = viewGroup.getParent();
        if (viewParent instanceof ViewGroup) {
            if (viewParent instanceof FullScreenDrawerLayout) {
                return (ViewGroup) viewParent;
            } else {
                return findDrawerParent((ViewGroup) viewParent);
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                lastX = ev.getX();
                lastY = ev.getY();
                isScrollBlocked = false;
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();
                float dx = x - lastX;
                float dy = y - lastY;

                // The first move past the slop on either axis fixes the gesture's direction. It
                // counts as horizontal only when dx is more than twice dy: dx 60 with dy 20 gives
                // 30 > 20, so horizontal, while dx 60 with dy 40 is not.
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    if (firstMove) {
                        firstMove = false;
                        horizontalDrag = Math.abs(dx) * 0.5f > Math.abs(dy);
                    }
                }
                // Rightward moves (dx > 0) ask the listener with true and leftward moves with
                // false; a false answer blocks the move.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > touchSlop) {
                    if (scrollListener != null) {
                        if (dx > 0) {
                            if (!scrollListener.onScrollEdge(true)) {
                                // The toast appears at most once every 2000 ms, and only for
                                // enabled, horizontal drags longer than minDragDistance.
                                if (scrollEnabled && Math.abs(dx) > minDragDistance && SystemClock.elapsedRealtime() - lastToastTime > 2000 && horizontalDrag) {
                                    lastToastTime = SystemClock.elapsedRealtime();
                                    ToastHelper.show(getContext(), ColumnResources.StringRes2.column_toast_nomore, Toast.LENGTH_SHORT);
                                }
                                isScrollBlocked = true;
                                // The first blocked move is still dispatched. Later blocked moves
                                // in the same gesture return false without reaching the pager.
                                if (dragging) return false;
                                dragging = true;
                            }
                        } else {
                            if (!scrollListener.onScrollEdge(false)) {
                                if (scrollEnabled && Math.abs(dx) > minDragDistance && SystemClock.elapsedRealtime() - lastToastTime > 2000 && horizontalDrag) {
                                    lastToastTime = SystemClock.elapsedRealtime();
                                    ToastHelper.show(getContext(), ColumnResources.StringRes2.column_toast_nomore, Toast.LENGTH_SHORT);
                                }
                                isScrollBlocked = true;
                                if (dragging) return false;
                                dragging = true;
                            }
                        }
                    }

                    // The reference point moves only after a mainly horizontal move past the slop,
                    // so smaller moves keep being measured from the older point.
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Ends the gesture so the next one picks its direction afresh; isScrollBlocked and
                // dragging are reset on the next ACTION_DOWN instead.
                lastX = 0;
                lastY = 0;
                firstMove = true;
                horizontalDrag = false;
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Intercepts only while scrolling is enabled, and never for a move already marked blocked. An
     * IllegalArgumentException from the pager is reported and treated as not intercepting.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (scrollEnabled && !((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && isScrollBlocked)) {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "a invalid id");
            ErrorReporter2.report(e);
        }
        return false;
    }

    /**
     * With scrolling off, the pager ignores touches and returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (scrollEnabled) {
                return super.onTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "a invalid id");
            ErrorReporter2.report(e);
        }
        return false;
    }

    /**
     * Ignored once setAllowChangeScrollState has been given false, which freezes the current
     * state.
     */
    public void setScroll(boolean enabled) {
        if (allowScrollChange) {
            this.scrollEnabled = enabled;
        }
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    // 控制scrollEnabled属性是否允许改变
    public void setAllowChangeScrollState(boolean allowChangeScrollState) {
        this.allowScrollChange = allowChangeScrollState;
    }

    public interface ScrollListener {
        boolean onScrollEdge(boolean isNext);
    }

}
