/*
 * Places a badge at the upper right corner of a menu anchor, pushed further right by a dp offset.
 * attach moves the badge into the container invisibly and listens for bounds changes on the anchor
 * and the container; each change reruns resetPosition with the last offset. resetPosition posts
 * its work to the anchor, computes margins from window locations, then shows the badge. detach
 * drops only the listeners, while release also removes the badge and forgets it.
 */
package com.bilibili.lib.homepage.widget.badge;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import tv.danmaku.android.log.BLog;

public class MenuPositionStrategy implements PositionStrategy {

    @Nullable
    private View anchorView;
    @Nullable
    private View badgeView;
    @Nullable
    private ViewGroup container;

    /**
     * Last offset in dp, kept so repositioning triggered by layout keeps the caller's shift.
     */
    private int lastOffset;

    private View.OnLayoutChangeListener layoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        if (oldLeft != left || oldTop != top || oldRight != right || oldBottom != bottom) {
            resetPosition(lastOffset);
        }
    };

    @Override
    public void attach(@NonNull View anchorView, @NonNull View badgeView, @NonNull ViewGroup container) {
        if (anchorView == null) {
            throw new IllegalStateException("the anchor view must be NoNull");
        }
        // A badge still held by another parent is removed first, since a view can have only one
        // parent.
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
            // The badge stays invisible until the posted positioning has set its margins.
            badgeView.setVisibility(View.INVISIBLE);
            container.addView(badgeView);
            resetPosition(0);
        }

    }

    @Override
    public void resetPosition(int offset) {
        lastOffset = offset;
        if (anchorView != null) {
            // Posting runs the calculation later on the UI thread. The fields are checked again
            // inside because release may null the badge before the runnable runs.
            anchorView.post(() -> {
                if (badgeView != null && anchorView != null && container != null) {
                    // After release the badge has no parent, so nothing is positioned.
                    if (!(badgeView.getParent() instanceof ViewGroup)) {
                        BLog.d("MenuPositionStrategy", "resetPosition: has no parent");
                        return;
                    }
                    int[] menuLocMenu = new int[2];
                    int[] menuLocContainer = new int[2];
                    int margin = (int) (badgeView.getResources().getDisplayMetrics().density * 6);
                    int offsetAddedMargin = (int) (badgeView.getResources().getDisplayMetrics().density * offset);
                    anchorView.getLocationInWindow(menuLocMenu);
                    container.getLocationInWindow(menuLocContainer);
                    // The badge's right edge lands margin plus offset dp past the anchor's right
                    // edge. With density 2, an anchor at x 300 and width 48, a container at x 0,
                    // offset 0 and badge width 16, left is 300 + 48 + 0 + 12 - 16 = 344.
                    int left = menuLocMenu[0] - menuLocContainer[0] + anchorView.getWidth() + offsetAddedMargin + margin - badgeView.getMeasuredWidth();
                    // The top sits 6 dp above the anchor's top but never under 5 px. An anchor at
                    // y 10 with density 2 gives -2, which is clamped to 5.
                    int top = Math.max(menuLocMenu[1] - menuLocContainer[1] - margin, 5);
                    // The cast needs the container to have given the badge MarginLayoutParams when
                    // it was added.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) badgeView.getLayoutParams();
                    params.leftMargin = Math.max(left, 0);
                    params.topMargin = top;
                    badgeView.requestLayout();
                    badgeView.setVisibility(View.VISIBLE);
                    BLog.dfmt("MenuPositionStrategy", "resetPosition: left(%s), top(%s), width(%s), height(%s)", left, top, badgeView.getMeasuredWidth(), badgeView.getMeasuredHeight());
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
                BLog.d("MenuPositionStrategy", "remove success");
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
        // White makes the mole and number views draw a white outline.
        return Color.WHITE;
    }
}
