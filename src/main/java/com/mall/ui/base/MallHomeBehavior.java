package com.mall.ui.base;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.mall.ui.home2.view.HomeFragmentV2;

/**
 * The app bar's behaviour of the mall's home pages (set in their layouts): the app bar's own, and
 * each change of its offset told to the page (0 fully expanded, down to minus its scroll range).
 */
public class MallHomeBehavior extends AppBarLayout.Behavior {

    private HomeFragmentV2.ScrollListener scrollListener;
    private int lastOffset;

    public MallHomeBehavior() {
    }

    public MallHomeBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(HomeFragmentV2.ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, AppBarLayout child, View dependency) {
        boolean changed = super.onDependentViewChanged(parent, child, dependency);
        notifyOffset();
        return changed;
    }

    @Override
    public boolean setTopAndBottomOffset(int offset) {
        boolean changed = super.setTopAndBottomOffset(offset);
        notifyOffset();
        return changed;
    }

    private void notifyOffset() {
        int offset = getTopAndBottomOffset();
        if (scrollListener != null && offset != lastOffset) {
            lastOffset = offset;
            scrollListener.onScrolled(offset);
        }
    }
}
