/*
 * Connects the inline mute controller to player state. InlineMuteController gets a
 * ProgressCallback that reads duration and position from this adapter and reports control clicks
 * as extra event 102 with the current position. The callback is attached again at view creation
 * and on each controller change. On drag, mute or volume events the media controllers are shown,
 * and for mute events the new state is pushed into the controller first. On prepare the current
 * sound setting is written back through SoundStateManager.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.SoundStateManager;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Pegasus 视频静音controller
 * <p>1.做一些播放器补充设置。
 * <p>2.负责将播放进度，设置的sound等数据传输给controller。
 */
public class VideoControllerPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {

    /**
     * Every call reads live values from the adapter, so the controller gets the current duration
     * and position rather than a snapshot.
     */
    private InlineMuteController.ProgressCallback mBasicActionCallback = new InlineMuteController.ProgressCallback() {
        @Override
        public int getDuration() {
            return VideoControllerPlayerAdapter.this.getDuration();
        }

        @Override
        public int getPosition() {
            return VideoControllerPlayerAdapter.this.getCurrentPosition();
        }

        @Override
        public void onControlClick() {

            // getPosition here is the callback's own method, which returns the adapter's current
            // position.
            feedExtraEvent(102, getPosition());
        }
    };

    public VideoControllerPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        String[] event = new String[3];
        event[0] = "player_list_dragging";
        event[1] = "mute_state_changed";
        event[2] = "volume_value_changed";
        // All three events are registered in one call; onEvent ignores any other name.
        registerEvent(this, event);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Covers the controller that already exists when the view is created; later replacements
        // are handled in onMediaControllerChanged.
        if (getMediaController() instanceof InlineMuteController) {
            ((InlineMuteController) getMediaController()).setCallback(mBasicActionCallback);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        // The stored sound setting is written back unchanged, so whatever setSoundEnabled applies
        // also takes effect for the newly prepared player.
        SoundStateManager.setSoundEnabled(SoundStateManager.isSoundEnabled());
    }

    @Override
    public void onMediaControllerChanged(@Nullable OverlayController oldController, OverlayController newController) {
        if (newController instanceof InlineMuteController) {
            ((InlineMuteController) newController).setCallback(mBasicActionCallback);
        }
        super.onMediaControllerChanged(oldController, newController);
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("player_list_dragging".equals(event)) {
            showMediaControllers();
        } else if ("mute_state_changed".equals(event)) {
            // The first argument must be a Boolean; a missing argument or one of another type
            // throws here.
            boolean muted = (boolean) args[0];
            OverlayController controller = getMediaController();
            // When the current controller is not the mute controller, the event is ignored and the
            // controllers are not shown.
            if (controller instanceof InlineMuteController) {
                ((InlineMuteController) controller).setMuted(muted);
                showMediaControllers();
            }
        } else if ("volume_value_changed".equals(event)) {
            showMediaControllers();
        }
    }
}
