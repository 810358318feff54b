/*
 * Draws a divider drawable under every child of a RecyclerView, stretched between the left and
 * right padding of the list. It remembers whether night mode was on at the last draw and reloads
 * the drawable when the theme has changed.
 */
package com.bilibili.bplus.followingcard.widget.recyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.player.ThemeManager;

import com.bilibili.bplus.followingcard.FollowingCardR;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private Context context;
    /**
     * Night mode stored as 1 or 0 when the last draw ran, compared in onDraw to see whether the
     * theme changed.
     */
    private int nightMode = ThemeManager.isNightMode() ? 1 : 0;

    public DividerDecoration(Context context) {
        this.context = context;

        divider = ContextCompat.getDrawable(context,
                FollowingCardR.FollowingDrawable.divider_home);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // reload the divider when the night mode has changed
        if (nightMode != (ThemeManager.isNightMode() ? 1 : 0)) {
            divider = ContextCompat.getDrawable(context,
                    FollowingCardR.FollowingDrawable.divider_home);
        }
        // Saved after the check, so the next draw compares against the current theme.
        nightMode = ThemeManager.isNightMode() ? 1 : 0;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Only children now attached, meaning the visible ones, get a divider.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts right below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
