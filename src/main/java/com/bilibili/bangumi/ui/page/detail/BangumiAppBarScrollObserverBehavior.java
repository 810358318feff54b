package com.bilibili.bangumi.ui.page.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * The season page's app bar behaviour that tells a listener when a scroll of the page starts to
 * resize the bar (the player's canvas starts varying) and when it stops.
 */
public class BangumiAppBarScrollObserverBehavior extends AppBarLayout.Behavior {

    public interface ScrollListener {
        void onOpenCanvas();

        void onCloseCanvas();
    }

    private ScrollListener scrollListener;
    private boolean scrolling;

    public BangumiAppBarScrollObserverBehavior() {
    }

    public BangumiAppBarScrollObserverBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child,
                                       @NonNull View directTargetChild, View target, int nestedScrollAxes, int type) {
        boolean started = super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
        if (started && !scrolling) {
            scrolling = true;
            if (scrollListener != null) {
                scrollListener.onOpenCanvas();
            }
        }
        return started;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        if (scrolling) {
            scrolling = false;
            if (scrollListener != null) {
                scrollListener.onCloseCanvas();
            }
        }
    }
}
