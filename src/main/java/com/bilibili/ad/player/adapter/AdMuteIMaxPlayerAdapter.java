/*
 * Keeps the ad controller's voice icon in step with sound state. It listens for mute and volume
 * events and passes a mute flag to a controller that implements AdPlayIconListener, doing nothing
 * for other controllers.
 */
package com.bilibili.ad.player.adapter;

import android.support.annotation.NonNull;

import app.player.AdPlayIconListener;
import app.player.EventHub;
import app.player.PlayerContext2;
import app.player.SoundStateManager;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

/**
 * 声音处理：根据静音状态和音量变化切换静音图标
 */
public class AdMuteIMaxPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {

    public AdMuteIMaxPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this,
                "mute_state_changed",
                "volume_value_changed"
                );
    }

    @Override
    public void onEvent(String event, Object... args) {
        // The mute event's first argument must be a Boolean; it is passed on unchanged.
        if ("mute_state_changed".equals(event)){
            onMuteChanged((Boolean) args[0]);
        }else if ("volume_value_changed".equals(event)){
            if(SoundStateManager.isSoundEnabled()){
                onMuteChanged(true);
            }else {
                // When SoundStateManager reports sound not enabled, a volume above 0 unmutes the
                // icon and 0 or less mutes it. The argument must be an Integer.
                if ((int) args[0] > 0){
                    onMuteChanged(false);
                }else {
                    onMuteChanged(true);
                }
            }
        }
    }

    private void onMuteChanged(boolean isMute){
        if (getMediaController() instanceof AdPlayIconListener) {
            ((AdPlayIconListener) getMediaController()).setVoiceState(isMute);
        }
    }
}
