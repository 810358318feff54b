/*
 * Keeps the clip player's sound state and mute display in step. Each newly prepared player passes
 * the sound state SoundStateManager already holds back to it, and mute_state_changed events update
 * a ClipMiniController and show the controllers. A player_list_dragging event also shows the
 * controllers.
 */
package com.bilibili.bplus.player.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.ClipMiniController;
import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.SoundStateManager;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ClipMuteControllerPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {

    public ClipMuteControllerPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, "player_list_dragging", "mute_state_changed");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        // Passes the current stored value back to setSoundEnabled after each prepare, rather than
        // changing it.
        SoundStateManager.setSoundEnabled(SoundStateManager.isSoundEnabled());
    }

    @Override
    public void onMediaControllerChanged(@Nullable OverlayController preController, OverlayController newController) {
        super.onMediaControllerChanged(preController, newController);
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("player_list_dragging".equals(event)) {
            showMediaControllers();
        } else if ("mute_state_changed".equals(event)) {
            // The first argument must be a Boolean; it is unboxed to the new mute flag.
            boolean isMuted = (boolean) args[0];
            OverlayController controller = getMediaController();
            // Other controller types get neither the mute flag nor the controller display.
            if (controller instanceof ClipMiniController) {
                ((ClipMiniController) controller).setMuted(isMuted);
                //变更状态下 显示controller
                showMediaControllers();
            }
        }
    }
}
