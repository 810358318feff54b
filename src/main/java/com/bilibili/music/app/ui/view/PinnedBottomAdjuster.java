/*
 * Re-lays out a tagged descendant so it stays at the bottom of its parent while a coordinator
 * scrolling behavior moves content. attach() climbs from the container to the nearest ancestor
 * laid out by a CoordinatorLayout and registers with its behavior. Each offset callback then
 * searches the container for the tagged view and places it again. detach() unregisters, and
 * attach() can be called again afterwards.
 */
package com.bilibili.music.app.ui.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import common.MusicResources;

import tv.danmaku.bili.widget.PinnedBottomScrollingBehavior;

/**
 * Keeps the view tagged with the pinned-bottom tag at the bottom of its parent while the
 * PinnedBottomScrollingBehavior reports offset changes.
 */
public class PinnedBottomAdjuster extends PinnedBottomScrollingBehavior.OffsetChangedListener {

    private ViewGroup container;
    private String pinnedTag;
    private PinnedBottomScrollingBehavior behavior;
    private int offset;

    public PinnedBottomAdjuster(Context context, ViewGroup container) {
        pinnedTag = context.getString(MusicResources.Strings.music_tag_pinned_bottom);
        this.container = container;
    }

    public void attach() {
        findAndAttach(container);
    }

    private void findAndAttach(View view) {
        // The climb ends at the activity content root or at the first view whose params are
        // CoordinatorLayout params; if that view's behavior is of another type, nothing is
        // registered.
        if (view == null || view.getId() == android.R.id.content) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) params;
            CoordinatorLayout.Behavior behavior = coordinatorLayoutParams.getBehavior();
            if (behavior != null && behavior instanceof PinnedBottomScrollingBehavior) {
                this.behavior = (PinnedBottomScrollingBehavior) behavior;
                this.behavior.addDependentViewChangedListener(this);
            }
        } else {
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof View) {
                findAndAttach((View) parent);
            }
        }
    }

    public void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private View findPinnedView(View view) {
        if (view == null) return null;
        // Depth-first search that checks the view itself first and returns the first match in
        // child order; the tag is compared with equals, so untagged views never match.
        if (!pinnedTag.equals(view.getTag())) {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View child = findPinnedView(((ViewGroup) view).getChildAt(i));
                    if (child != null) return child;
                }
            }
            return null;
        } else {
            return view;
        }
    }

    /**
     * Removes the listener from the behavior and keeps the container, so attach() can find the
     * behavior again.
     */
    public void detach() {
        if (behavior != null) {
            behavior.removeDependentViewChangedListener(this);
        }
        behavior = null;
    }

    @Override
    public void onOffsetChanged(int startTop, int top, int offset) {
        super.onOffsetChanged(startTop, top, offset);
        this.offset = startTop;
        View pinnedView = findPinnedView(container);
        if (pinnedView == null) return;
        View parent = (View) pinnedView.getParent();
        if (parent == null) return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pinnedView.getLayoutParams();
        pinnedView.offsetTopAndBottom(offset);
        // The bottom edge is lifted by the scrolled top and the offset. E.g. parent height 1000,
        // top 200, offset 50 and bottomMargin 0 give bottom 750, so a 100 px view gets newTop 650.
        // The layout call sets both edges absolutely, replacing the shift made just above.
        int bottom = parent.getHeight() - top - offset - params.bottomMargin;
        int newTop = bottom - pinnedView.getHeight() - params.topMargin;
        pinnedView.layout(pinnedView.getLeft(), newTop, pinnedView.getRight(), bottom);
    }
}
