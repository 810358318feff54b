/*
 * Turns headset control on exactly when SoundStateManager reports sound disabled, checking again
 * on prepare and on every mute state change.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.support.annotation.NonNull;

import app.player.EventHub;
import app.player.PlayerContext2;
import app.player.SoundStateManager;

import tv.danmaku.biliplayer.features.headset.HeadsetControlPlayAdapter;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class InlineHeadsetControlPlayAdapter extends HeadsetControlPlayAdapter implements EventHub.EventListener {
    public InlineHeadsetControlPlayAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Only the mute change event is registered, and onEvent ignores any other name.
        registerEvent(this, "mute_state_changed");
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        // Applied at prepare as well, so a freshly prepared player starts in step with the current
        // sound state instead of waiting for the next mute event.
        setHeadsetEnable(!SoundStateManager.isSoundEnabled());
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("mute_state_changed".equals(event)) {
            setHeadsetEnable(!SoundStateManager.isSoundEnabled());
        }
    }
}
