/*
 * Places a badge with its left edge exactly at a tab anchor's right edge, 6 dp above the anchor's
 * top and at least 5 px down. attach moves the badge into the container hidden. It registers one
 * listener on the anchor and the container that repositions whenever either one's bounds change.
 * resetPosition posts the calculation to the anchor before making the badge visible, and ignores
 * its offset. detach removes only the listeners; release also removes the badge from its parent
 * and clears it.
 */
package com.bilibili.lib.homepage.widget.badge;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import tv.danmaku.android.log.BLog;

public class TabPositionStrategy implements PositionStrategy {

    private View anchorView;
    private View badgeView;
    private ViewGroup container;

    private View.OnLayoutChangeListener layoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        if (oldLeft != left || oldTop != top || oldRight != right || oldBottom != bottom) {
            resetPosition(0);
        }
    };

    @Override
    public void attach(View anchorView, View badgeView, ViewGroup container) {

        if (anchorView == null) {
            throw new IllegalStateException("the anchor view must be NoNull");
        }
        // Removing the badge from its old parent first lets the addView below succeed.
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
            // Invisible until the posted placement sets its margins.
            badgeView.setVisibility(View.INVISIBLE);
            container.addView(badgeView);
            resetPosition(0);
        }

    }

    @Override
    public void resetPosition(int offset) {
        if (anchorView != null) {
            anchorView.post(() -> {
                // These null checks and the parent check cover release running between the post
                // and its execution.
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
                    // No horizontal margin here, unlike TabBadgePositionStrategy. An anchor at x
                    // 300 with width 48 and a container at x 0 gives left 348.
                    int left = menuLocMenu[0] - menuLocContainer[0] + anchorView.getWidth();
                    // With density 2, an anchor 20 px below the container's top gives 20 - 12 = 8;
                    // at 10 px it gives -2, raised to 5.
                    int top = Math.max(menuLocMenu[1] - menuLocContainer[1] - margin, 5);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) badgeView.getLayoutParams();
                    params.leftMargin = Math.max(left, 0);
                    params.topMargin = top;
                    BLog.dfmt("TabPositionStrategy", "resetPosition: left(%s), top(%s), width(%s), height(%s)", left, top, badgeView.getMeasuredWidth(), badgeView.getMeasuredHeight());
                    badgeView.requestLayout();
                    // Made visible only once its margins are set.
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
        // Transparent keeps the mole's outline equal to its fill.
        return Color.TRANSPARENT;
    }
}
