/*
 * Fills a FollowingVideoController overlay with the card's duration, view count and danmaku count,
 * taken from the player params' extras. It does so when the view is created and each time the
 * media controller changes to a FollowingVideoController, so a newly attached controller is filled
 * again.
 */
package com.bilibili.bplus.player.video.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.FollowingVideoController;
import app.player.OverlayController;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

public class VideoInfoControllerAdapter extends PlayerAdapter {

    public VideoInfoControllerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onViewCreated(View root, Bundle extra) {
        super.onViewCreated(root, extra);
        if (getMediaController() instanceof FollowingVideoController) {
            updateData();
        }
    }

    @Override
    public void onMediaControllerChanged(@Nullable OverlayController previousController, OverlayController currentController) {
        if (currentController instanceof FollowingVideoController) {
            updateData();
        }
        super.onMediaControllerChanged(previousController, currentController);
    }

    private void updateData() {
        PlayerParams params = getPlayerParams();
        if (params != null) {
            FollowingVideoController controller = (FollowingVideoController) getMediaController();
            if (controller != null) {
                // Extras without these keys yield 0 from Bundle.getLong, so the controller shows
                // zeros instead of failing.
                controller.setDuration(params.extras.getLong("FOLLOWING_CARD_PLAYER_DURATION"));
                controller.setViewCount(params.extras.getLong("FOLLOWING_CARD_PLAYER_VIEW_COUNT"));
                controller.setDanmuCount(params.extras.getLong("FOLLOWING_CARD_PLAYER_DANMAKU_COUNT"));
            }
        }
    }
}
