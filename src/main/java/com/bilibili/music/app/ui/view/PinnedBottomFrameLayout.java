/*
 * A FrameLayout that passes its lifecycle to a PinnedBottomAdjuster built for this view. The
 * helper is created from both constructors. It then gets attach, each layout pass and detach, each
 * time after the framework's own handling, so it sees this view already attached, laid out or
 * detached.
 */
package com.bilibili.music.app.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.player.AppResources11;

/**
 * 能够停留在父容器底部的FrameLayout
 */
public class PinnedBottomFrameLayout extends FrameLayout {

    private String tag;

    private PinnedBottomAdjuster helper;

    public PinnedBottomFrameLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PinnedBottomFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        helper = new PinnedBottomAdjuster(context, this);
        tag = context.getString(AppResources11.StringRes2.music_tag_pinned_bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        helper.attach();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called after super.onLayout, so the children already have their positions for this pass.
        helper.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        helper.detach();
    }
}
