/*
 * Shows an error view over the player when BasePlayerEventShowErrorTips arrives. The
 * ErrorViewHolder is created lazily with the cover URL from the player params and this adapter as
 * its callback. A reload hides the view and runs the resolver task again, a back click performs
 * the back press, and the next successful prepare hides the view. While the view is showing,
 * screen mode changes are passed on to it.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.EventHub;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放tips 提示
 * <p>1.error提示
 */
public class VideoTipsPlayerAdapter extends PlayerAdapter implements EventHub.EventListener, ErrorViewHolder.ErrorViewHolderCallback {
    @Nullable
    private ErrorViewHolder mErrorViewHolder;

    public VideoTipsPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, "BasePlayerEventShowErrorTips", "BasePlayerEventShowNewFeature");
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        if (mErrorViewHolder != null) {
            mErrorViewHolder.hide();
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("BasePlayerEventShowErrorTips".equals(event)) {
            showErrorLayout();
        }
    }

    @Override
    public void onReload() {
        if (mErrorViewHolder != null) {
            mErrorViewHolder.hide();
        }
        executeResolverTask(getContext(), null);
    }

    @Override
    public void onBackClicked() {
        performBackPressed();
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode oldScreenMode, PlayerScreenMode newScreenMode) {
        if (mErrorViewHolder != null && mErrorViewHolder.isShowing()) {
            mErrorViewHolder.setScreenMode(newScreenMode);
        }
    }

    private void showErrorLayout() {
        if (mErrorViewHolder == null) {
            String coverUrl = null;
            // Without player params the cover URL stays null, and the holder is still created and
            // shown.
            if (getPlayerParams() != null) {
                coverUrl = getPlayerParams().extras.getString("bundle_key_player_params_cover");
            }
            // The holder is created once and reused, so later errors keep the cover URL from the
            // first one.
            mErrorViewHolder = new ErrorViewHolder(coverUrl);
            mErrorViewHolder.setCallback(this);
        }
        mErrorViewHolder.show(getContext(), getRootView());
        // Screen mode is applied after show, so a layout inflated during this call also matches
        // the current mode.
        mErrorViewHolder.setScreenMode(getCurrentScreenMode());
    }

}
