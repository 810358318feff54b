/*
 * Pushes the clip's duration and view count from the player params extras into the overlay
 * controller whenever that controller is a FollowingVideoController. It does this once when the
 * view is created and again each time the media controller is replaced, so a new controller also
 * gets the values.
 */
package com.bilibili.bplus.player.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.FollowingVideoController;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

/**
 * 把时长和播放数传给信息控制层
 */
public class ClipVideoInfoControllerAdapter extends PlayerAdapter {

    public ClipVideoInfoControllerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the controller present at creation; later replacements are handled in
        // onMediaControllerChanged.
        if (getMediaController() instanceof FollowingVideoController) {
            updateData();
        }
    }

    @Override
    public void onMediaControllerChanged(@Nullable OverlayController oldController, OverlayController newController) {
        // The data goes to the new controller before the base class handles the change.
        if (newController instanceof FollowingVideoController) {
            updateData();
        }
        super.onMediaControllerChanged(oldController, newController);
    }

    private void updateData() {
        PlayerParams params = getPlayerParams();
        if (params != null) {
            // The cast holds because both callers check the controller type first.
            FollowingVideoController controller = (FollowingVideoController) getMediaController();
            controller.setDuration(params.extras.getLong("FOLLOWING_CARD_PLAYER_DURATION"));
            controller.setViewCount(params.extras.getInt("FOLLOWING_CARD_PLAYER_VIEW_COUNT"));
        }
    }
}
