/*
 * Listens for the event fired on the first start after prepare and turns it into extra event 103
 * for the player.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.support.annotation.NonNull;

import app.player.EventHub;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

/**
 * 封面展示延迟
 */
public class VideoCoverDelayAdapter extends PlayerAdapter implements EventHub.EventListener {
    /**
     * The same field is used both to register and to match in onEvent, so changing it here changes
     * both.
     */
    private String playerEvent = "DemandPlayerEventFirstStartAfterPrepared";

    public VideoCoverDelayAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, playerEvent);
    }

    @Override
    public void onEvent(String event, Object... args) {
        if (playerEvent.equals(event)) {
            feedExtraEvent(103);
        }
    }
}
