/*
 * Places a badge with its left edge 6 dp inside the right edge of a tab anchor and its top 6 dp
 * above the anchor. attach moves the badge into the container invisibly and listens for layout
 * changes on the anchor and the container. resetPosition posts the calculation to the anchor and
 * then shows the badge. The offset argument is ignored, and layout changes always reposition with
 * 0. detach removes only the listeners; release also removes the badge and clears its reference,
 * after which posted work returns early.
 */
package com.bilibili.lib.homepage.widget.badge;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import tv.danmaku.android.log.BLog;

public class TabBadgePositionStrategy implements PositionStrategy {

    @Nullable
    private View anchorView;
    @Nullable
    private View badgeView;
    @Nullable
    private ViewGroup container;

    private View.OnLayoutChangeListener layoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        // Only a real change in bounds triggers a new placement, not a layout pass that leaves
        // them equal.
        if (oldLeft != left || oldTop != top || oldRight != right || oldBottom != bottom) {
            resetPosition(0);
        }
    };


    @Override
    public void attach(@NonNull View anchorView, @NonNull View badgeView, @NonNull ViewGroup container) {
        if (anchorView == null) {
            throw new IllegalStateException("the anchor view must be NoNull");
        }
        // The old parent must let go first, since a view can sit in only one group.
        ViewParent parent = badgeView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(badgeView);
        }

        this.anchorView = anchorView;
        this.badgeView = badgeView;
        this.container = container;

        this.anchorView.addOnLayoutChangeListener(layoutListener);
        this.container.addOnLayoutChangeListener(layoutListener);

        if (this.anchorView != null) {
            badgeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Kept invisible until the posted placement has set its margins.
            badgeView.setVisibility(View.INVISIBLE);
            container.addView(badgeView);
            resetPosition(0);
        }

    }

    @Override
    public void resetPosition(int offset) {
        if (anchorView != null) {
            anchorView.post(() -> {
                // release may null the badge before this runs, and a missing parent shows it was
                // already removed.
                if (badgeView != null && anchorView != null && container != null) {
                    if (!(badgeView.getParent() instanceof ViewGroup)) {
                        BLog.d("TabPositionStrategy", "resetPosition: has no parent");
                        return;
                    }
                    int[] menuLocMenu = new int[2];
                    int[] menuLocContainer = new int[2];
                    int margin = (int) (badgeView.getResources().getDisplayMetrics().density * 6);
                    anchorView.getLocationInWindow(menuLocMenu);
                    container.getLocationInWindow(menuLocContainer);
                    // With density 2, an anchor at x 300 with width 48 and a container at x 0,
                    // left is 300 + 48 - 12 = 336. It is clamped to at least 0 below.
                    int left = menuLocMenu[0] - menuLocContainer[0] + anchorView.getWidth() - margin;
                    // The top is at least 5 px, even when the anchor sits near the container's
                    // top.
                    int top = Math.max(menuLocMenu[1] - menuLocContainer[1] - margin, 5);
                    // The cast needs MarginLayoutParams from the container's addView.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) badgeView.getLayoutParams();
                    params.leftMargin = Math.max(left, 0);
                    params.topMargin = top;
                    BLog.dfmt("TabPositionStrategy", "resetPosition: left(%s), top(%s), width(%s), height(%s)", left, top, badgeView.getMeasuredWidth(), badgeView.getMeasuredHeight());
                    badgeView.requestLayout();
                    badgeView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void detach() {
        if (anchorView != null) {
            anchorView.removeOnLayoutChangeListener(layoutListener);
        }

        if (container != null) {
            container.removeOnLayoutChangeListener(layoutListener);
        }
    }

    @Override
    public void release() {
        if (badgeView != null) {
            ViewParent parent = badgeView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(badgeView);
                BLog.d("TabPositionStrategy", "remove success");
            }
            badgeView = null;
        }

        if (anchorView != null) {
            anchorView.removeOnLayoutChangeListener(layoutListener);
        }

        if (container != null) {
            container.removeOnLayoutChangeListener(layoutListener);
        }
    }

    @Override
    public int getColor() {
        // Transparent leaves the badge outline matching its fill.
        return Color.TRANSPARENT;
    }
}
