/*
 * Acts as a vertical scroll container no taller than 88dp. It sends each single tap, by its y
 * position, to one child of its first LinearLayout. Other touch events go to both a linked
 * RecyclerView and its own scrolling, so the two move together. A scroll listener, registered on
 * attach and removed on detach, keeps the current scroll offset in a field so tap positions can be
 * turned into content positions. setScrollTargets must be called before a non-tap event reaches
 * onTouchEvent, because the RecyclerView is used there without a null check.
 */
package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.player.PlaybackListener2;
import app.player.VideoUtils;

/**
 * 单击事件按位置分发给第一个子LinearLayout中对应的子View，
 * 其余触摸事件同时交给RecyclerView和ScrollView处理。
 */
public class GestureScrollView extends ScrollView {

    GestureDetector gestureDetector;
    RecyclerView recyclerView;
    PlaybackListener2 touchCallback;
    /**
     * Current scroll offset, written by the tree scroll listener. Adding it to a tap's y turns a
     * view-relative touch into a position inside the scrolled content.
     */
    int scrollY;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    public GestureScrollView(Context context) {
        this(context, null);
    }

    public GestureScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initGestures(context);
    }

    /**
     * 设置同步接收触摸事件的RecyclerView，以及手指按下时通知的回调。
     */
    public void setScrollTargets(RecyclerView recycler, PlaybackListener2 callback) {
        this.recyclerView = recycler;
        this.touchCallback = callback;
    }

    /**
     * 记录滚动位置，并把单击事件分发给点中的子View。
     */
    private void initGestures(Context context) {
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                scrollY = getScrollY();
            }
        };

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Assumes the first child is a LinearLayout whose children are all
                // BaseObserverView; the casts throw otherwise. For example, a tap at y=20 with
                // scrollY=100 looks for a visible child whose y range contains 120. Only the first
                // match receives handleTouch.
                LinearLayout child = (LinearLayout) getChildAt(0);
                if (child != null) {
                    float y = e.getY();
                    float newY = y + scrollY;
                    for (int i = 0; i < child.getChildCount(); i++) {
                        BaseObserverView view = (BaseObserverView) child.getChildAt(i);
                        if (view.getVisibility() == View.VISIBLE && newY >= view.getY() && newY <= view.getY() + view.getHeight()) {
                            view.handleTouch(e);
                            break;
                        }
                    }
                    // The tap counts as handled whenever a content child exists, even if no row
                    // matched, so it never reaches the scrolling path.
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
        });
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added here and removed in onDetachedFromWindow, so the offset only
        // updates while the view is attached.
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        super.onDetachedFromWindow();
    }

    /**
     * 高度最多为88dp。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height spec with AT_MOST 88dp, so the parent's own height limit is
        // ignored and taller content scrolls instead.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(VideoUtils.dpToPx(88), MeasureSpec.AT_MOST));
    }

    /**
     * 单击由手势检测处理，否则事件同时交给RecyclerView和ScrollView。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 手指按下时通知回调
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchCallback != null) {
                // Called on every ACTION_DOWN, before the gesture detector sees the event, so the
                // callback fires even when the gesture turns out to be a tap.
                touchCallback.onPause2();
            }
        }

        // When the detector consumes the event (a tap-up), it stops here. Otherwise the same event
        // is given to the RecyclerView and then to normal ScrollView scrolling.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            recyclerView.onTouchEvent(event);
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the event when the detector consumes it keeps the children from receiving it.
        // Otherwise the usual ScrollView interception applies.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
