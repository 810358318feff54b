/*
 * Base fragment that wraps a subclass's content in a full-size FrameLayout, then stacks an
 * optional hidden loading/error view and a bottom player bar above it. Subclasses supply
 * createContentView and can turn off the loading view, the player view or automatic toolbar setup
 * by overriding the flag methods.
 */
package com.bilibili.music.app.context;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.AppResources11;

import com.bilibili.music.app.base.widget.MusicPlayerView;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment;

public abstract class MusicFragment extends KFCToolbarFragment {

    protected LoadingErrorEmptyView loadingErrorView;
    protected MusicPlayerView musicPlayerView;
    protected FrameLayout contentLayout;

    @Override
    protected final View onCreateContentView(LayoutInflater inflater,
                                 @NonNull ViewGroup container,
                                 Bundle savedInstanceState) {
        FrameLayout musicContentLayout = new FrameLayout(container.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        musicContentLayout.setLayoutParams(layoutParams);

        View contentView = createContentView(inflater, musicContentLayout);
        // A view that already has a parent, for instance one the subclass attached itself, is not
        // added again; Android would throw IllegalStateException for a second parent.
        if (contentView != null && contentView.getParent() == null) {
            musicContentLayout.addView(contentView, musicContentLayout.getChildCount());
        }

        if (shouldShowLoadingView()) {
            loadingErrorView = new LoadingErrorEmptyView(getContext());
            loadingErrorView.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Starts GONE, so the content stays visible until a subclass shows this view.
            loadingErrorView.setVisibility(View.GONE);
            musicContentLayout.addView(loadingErrorView, musicContentLayout.getChildCount());
        }

        // added last so the content views do not cover the player view.
        if (shouldShowPlayerView()) {
            musicPlayerView = new MusicPlayerView(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(AppResources11.DimenRes2.music_player_view_height));
            lp.gravity = Gravity.BOTTOM;
            musicPlayerView.setLayoutParams(lp);
            // A fixed id lets other code find the player bar with findViewById.
            musicPlayerView.setId(AppResources11.IdRes2.music_player);
            musicContentLayout.addView(musicPlayerView, musicContentLayout.getChildCount());
        }

        // The title comes from getPageTitle2, which is empty unless overridden.
        setTitle(getPageTitle2());
        contentLayout = musicContentLayout;
        return contentLayout;
    }

    protected abstract View createContentView(LayoutInflater inflater,
                                     @NonNull FrameLayout container);

    protected String getPageTitle2() {
        return "";
    }

    protected boolean shouldShowLoadingView() {
        return true;
    }

    protected boolean shouldShowPlayerView() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When isAutoLoad returns false, the toolbar is not set up here.
        if (isAutoLoad()) {
            setupToolbar();
        }
    }

    public boolean isAutoLoad() {
        return true;
    }
}
