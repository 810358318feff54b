/*
 * Hosts the clip detail screen, inflating its layout into this FrameLayout and then placing the
 * avatar block by hand. After the normal measure and layout passes, avatarLayout is measured
 * again, up to the full width and with unlimited height. It is then centered horizontally and
 * placed basePadding below the status bar inset. setStatusBarHeight pushes the back and more
 * buttons down by the inset, pads and grows the top bar, and requests a new layout so the avatar
 * moves too.
 */
package com.bilibili.bplus.clipvideo.ui.clipdetail;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import app.player.AppResources7;
import app.player.DensityUtils8;

public class ClipDetailLayout extends FrameLayout {

    private View avatarLayout;
    private int avatarWidth, avatarHeight;
    private int parentWidth;
    private View backButton;
    private View moreButton;
    private View navTopBar;

    /**
     * Status bar height, zero until setStatusBarHeight is called; it offsets the avatar and top
     * controls.
     */
    private int topInset;
    /**
     * 8 scaled by screen density, the gap between the status bar inset and the avatar's top.
     */
    private int basePadding;

    /**
     * Reused on every layout pass to hold the avatar's position.
     */
    private Rect bounds;

    public ClipDetailLayout(@NonNull Context context, @NonNull Window window) {
        super(context);
        LayoutInflater.from(context).inflate(AppResources7.LayoutIds.activity_clip_detail, this);
        avatarLayout = findViewById(AppResources7.ViewIds.avatar_layout);
        backButton = findViewById(AppResources7.ViewIds.back);
        moreButton = findViewById(AppResources7.ViewIds.more);
        navTopBar = findViewById(AppResources7.ViewIds.nav_top_bar);

        basePadding = (int) DensityUtils8.scaleByDensity(context, 8);

        bounds = new Rect();
    }

    /**
     * Margins and the bar height are increased rather than set, so each call adds topInset on top
     * of earlier ones; the last requestLayout lets onLayout move the avatar to the new top.
     */
    public void setStatusBarHeight(int topInset) {
        this.topInset = topInset;

        applyTopMargin(backButton);
        applyTopMargin(moreButton);

        navTopBar.setPadding(0, this.topInset, 0, 0);
        ViewGroup.LayoutParams layoutParams = navTopBar.getLayoutParams();
        // The padding pushes the bar's content down by the inset, so its height grows by the same
        // amount to keep the original content height.
        layoutParams.height += this.topInset;
        navTopBar.setLayoutParams(layoutParams);

        requestLayout();
    }

    private void applyTopMargin(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin += topInset;
        view.setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first; avatarLayout is then measured again, and its new size is
        // the one onLayout uses.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        parentWidth = getMeasuredWidth();
        avatarLayout.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        avatarWidth = avatarLayout.getMeasuredWidth();
        avatarHeight = avatarLayout.getMeasuredHeight();
    }

    /**
     * Worked example: parentWidth 1080, avatarWidth 300, topInset 72, basePadding 24 gives left
     * 390, right 690, top 96, bottom 96 + avatarHeight.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        bounds.left = (parentWidth - avatarWidth) / 2;
        bounds.right = bounds.left + avatarWidth;
        bounds.top = topInset + basePadding;
        bounds.bottom = bounds.top + avatarHeight;

        // Runs after super.onLayout, so it replaces the place the layout file would have given the
        // avatar.
        avatarLayout.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);

    }
}
