/*
 * Free-data network adapter for the inline player whose getShowAlertMode returns
 * ShowAlertMode.EveryTime.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.support.annotation.NonNull;

import app.player.PlayerContext2;

import tv.danmaku.biliplayer.features.freedata.FreeDataNetworkStatePlayerAdapter;

public class VideoFreeDataPlayerAdapter extends FreeDataNetworkStatePlayerAdapter {
    public VideoFreeDataPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @NonNull
    @Override
    protected ShowAlertMode getShowAlertMode() {
        return ShowAlertMode.EveryTime;
    }


}
