/*
 * Connects an end-of-clip overlay controller to the player: whenever the current or new media
 * controller is a ClipEndController, it receives one shared callback. That callback turns the
 * overlay's replay, end-view and repost actions into numbered extra events sent to the player, and
 * the end-view action resumes playback first.
 */
package com.bilibili.bplus.player.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.ClipEndController;
import app.player.OverlayController;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

/**
 * 动态视频片段播放器结束页的控制层adapter
 */
public class FollowingClipEndControllerPlayerAdapter extends PlayerAdapter {

    public FollowingClipEndControllerPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the callback on the controller present at creation; onMediaControllerChanged sets
        // it on each later ClipEndController.
        if (getMediaController() instanceof ClipEndController) {
            ((ClipEndController) getMediaController()).setCallback(mBasicActionCallback);
        }
    }

    @Override
    public void onMediaControllerChanged(@Nullable OverlayController oldController, OverlayController newController) {
        // The callback is attached before the base class handles the controller change.
        if (newController instanceof ClipEndController) {
            ((ClipEndController) newController).setCallback(mBasicActionCallback);
        }
        super.onMediaControllerChanged(oldController, newController);
    }

    /**
     * Each click is turned into an extra event. A click on the end view resumes playback before
     * reporting, and repost passes 0 as its argument.
     */
    private ClipEndController.ClipEndCallback mBasicActionCallback = new ClipEndController.ClipEndCallback() {
        @Override
        public void onReplay() {
            feedExtraEvent(25);
        }

        @Override
        public void onEndClick() {
            resume();
            feedExtraEvent(26);
        }

        @Override
        public void onRepost() {
            feedExtraEvent(24, 0);
        }
    };
}
