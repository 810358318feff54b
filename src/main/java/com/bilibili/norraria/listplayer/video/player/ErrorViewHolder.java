/*
 * Shows an error layout with the video cover inside a given root view and reports reload and back
 * clicks to a callback. The layout is inflated on the first show and reused afterward. Each show
 * moves it out of any previous parent before adding it, while hide only makes it gone without
 * detaching it. The back listener is bound at show time, so the callback must be set before show
 * to receive back clicks.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.R;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.view.ScreenCompatLayout;

/**
 * 播放出错时展示的提示视图
 */
public class ErrorViewHolder implements View.OnClickListener {

    @Nullable
    private String coverUrl;
    @Nullable
    private ScreenCompatLayout layout;
    @Nullable
    private ErrorViewHolderCallback callback;

    /**
     * coverUrl is read only once, when the layout is first inflated, so later calls to show always
     * use the first cover.
     */
    ErrorViewHolder(@Nullable String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the action container trigger a reload; with no callback set, the click is
        // ignored.
        if (view.getId() == R.id.error_action_container) {
            if (callback != null) {
                callback.onReload();//reload view
            }
        }
    }


    public void setCallback(ErrorViewHolderCallback callback) {
        this.callback = callback;
    }


    public void setScreenMode(PlayerScreenMode screenMode) {
        if (layout != null) {
            layout.setScreenMode(screenMode);
        }
    }

    /**
     * Extends the back listener so one object can be given both to setCallback and to the layout's
     * setOnBackClickListener.
     */
    interface ErrorViewHolderCallback extends ScreenCompatLayout.OnBackClickListener {
        void onReload();
    }


    /**
     * Returns false before the first show and whenever the layout or any ancestor is not visible,
     * because isShown checks the whole view chain.
     */
    public boolean isShowing() {
        return layout != null && layout.isShown();
    }

    public void show(Context context, ViewGroup rootView) {
        createLayout(context, rootView);
        if (rootView != null && layout != null) {
            // The layout must leave its old parent first, because a view can have only one parent
            // and addView throws if it is still attached elsewhere.
            ViewGroup attached = (ViewGroup) layout.getParent();
            if (attached != null) {
                attached.removeView(layout);
            }
            rootView.addView(layout);
            layout.setVisibility(View.VISIBLE);
            layout.setOnBackClickListener(callback);
        }
    }

    public void hide() {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    private void createLayout(Context context, ViewGroup rootView) {
        // The layout is inflated with attachToRoot false so that show controls attachment; a null
        // context or root leaves layout null, and show then does nothing.
        if (layout == null && context != null && rootView != null) {
            layout = (ScreenCompatLayout) LayoutInflater.from(context).inflate(R.layout.bili_app_layout_list_video_player_error, rootView, false);
            // Returning true consumes every touch, so the player underneath does not react while
            // the error view covers it.
            layout.setOnTouchListener((v, event) -> true);
            StaticImageView imageView = (StaticImageView) layout.findViewById(R.id.cover);
            ImageLoader.getInstance().loadImage(coverUrl, imageView);
            layout.findViewById(R.id.error_action_container).setOnClickListener(this);
        }
    }

}
