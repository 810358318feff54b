/*
 * Builds and shows an error overlay with a cover image and a retry area, inflating it only on the
 * first successful show and reusing it afterwards. Each show takes the layout from any previous
 * parent, adds it to the given root, makes it visible and routes its back button to the action
 * listener; hide only sets it gone. Clicks on the retry area reach the listener's retry callback,
 * and screen mode changes are passed through to the layout so it can show or hide its back button.
 */
package com.bilibili.norraria.listplayer.live.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.R;

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

class ErrorViewController implements View.OnClickListener {

    @Nullable
    private String coverUrl;
    @Nullable
    private ScreenCompatLayout layout;
    @Nullable
    private ErrorActionListener actionListener;

    ErrorViewController(@Nullable String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.error_action_container) {
            if (actionListener != null) {
                actionListener.onRetryClick();
            }
        }
    }

    public void setActionListener(ErrorActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Has no effect until show has inflated the layout, so callers set the mode after showing.
     */
    public void setScreenMode(PlayerScreenMode screenMode) {
        if (layout != null) {
            layout.setScreenMode(screenMode);
        }
    }

    public void show(Context context, ViewGroup root) {
        inflateLayout(context, root);

        // If inflation was skipped because the context or root was null, the layout is still null
        // and show does nothing.
        if (root != null && layout != null) {
            final ViewGroup parent = (ViewGroup) layout.getParent();
            // Removing the reused layout from its old parent first keeps addView from throwing for
            // a child that already has a parent.
            if (parent != null) {
                parent.removeView(layout);
            }
            root.addView(layout);
            layout.setVisibility(View.VISIBLE);
            // Set on every show, so a listener assigned after the first show still reaches the
            // back button.
            layout.setOnBackClickListener(actionListener);
        }
    }

    public void hide() {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    private void inflateLayout(Context context, ViewGroup root) {
        if (layout == null && context != null && root != null) {
            // Inflated with attachToRoot false so it gets the root's layout params but is added
            // explicitly in show.
            layout = (ScreenCompatLayout) LayoutInflater.from(context).inflate(
                    R.layout.bili_app_layout_list_live_player_error,
                    root, false);
            // Consume every touch on the error layout
            layout.setOnTouchListener((v, event) -> true);

            final StaticImageView cover = (StaticImageView) layout.findViewById(R.id.cover);
            ImageLoader.getInstance().loadImage(coverUrl, cover);
            layout.findViewById(R.id.error_action_container).setOnClickListener(this);
        }
    }

    /**
     * Receives both retry clicks and, through the layout, back clicks.
     */
    interface ErrorActionListener extends ScreenCompatLayout.OnBackClickListener {
        void onRetryClick();
    }
}
