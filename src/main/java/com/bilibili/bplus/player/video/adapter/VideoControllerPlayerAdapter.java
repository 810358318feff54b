/*
 * Connects EndCardController overlays to the player by handing them a listener that exposes
 * duration, position, report and mute actions. It also subscribes to list-drag, mute and volume
 * events and shows the controllers in response. The listener is set both when the view is created
 * and whenever the media controller changes, so whichever EndCardController is current has it.
 */
package com.bilibili.bplus.player.video.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.EndCardController;
import app.player.EventHub;
import app.player.FollowingControls;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.SoundStateManager;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoControllerPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {
    public VideoControllerPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();

        // Registration happens on attach so that onEvent below receives these three event names.
        registerEvent(this,
                "player_list_dragging",
                "mute_state_changed",
                "volume_value_changed");
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        if (getMediaController() instanceof EndCardController) {
            ((EndCardController) getMediaController()).setListener(mBasicActionCallback);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        // Writes back the current sound-enabled value so it is applied again once the player is
        // prepared.
        SoundStateManager.setSoundEnabled(SoundStateManager.isSoundEnabled());
    }

    @Override
    public void onMediaControllerChanged(@Nullable OverlayController previousController, OverlayController currentController) {
        if (currentController instanceof EndCardController) {
            ((EndCardController) currentController).setListener(mBasicActionCallback);
        }
        super.onMediaControllerChanged(previousController, currentController);
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("player_list_dragging".equals(event)) {
            showMediaControllers();
        } else if ("mute_state_changed".equals(event)) {
            // Mute events must carry a Boolean first argument; the icon is updated and controllers
            // shown only when the current overlay is an EndCardController.
            boolean isMuted = (boolean) args[0];
            OverlayController currentController = getMediaController();
            if (currentController instanceof EndCardController) {
                ((EndCardController) currentController).updateMuteIcon(isMuted);
                showMediaControllers();
            }
        } else if ("volume_value_changed".equals(event)) {
            showMediaControllers();
        }
    }

    /**
     * Created with the instance, so it is non-null whenever onViewCreated or
     * onMediaControllerChanged hands it out. onReport feeds event 102 with the current position,
     * which PgcFragmentFactory forwards to onSeek; onMuteChanged feeds 204 with the mute flag.
     */
    private FollowingControls.Listener mBasicActionCallback = new FollowingControls.Listener() {
        @Override
        public int getDuration() {
            return VideoControllerPlayerAdapter.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return VideoControllerPlayerAdapter.this.getCurrentPosition();
        }

        @Override
        public void onReport() {
            feedExtraEvent(102, getCurrentPosition());
        }

        @Override
        public void onMuteChanged(boolean isMute) {
            feedExtraEvent(204, isMute);
        }
    };
}
