/*
 * Reports the playback position as extra events at two points: code 206 on completion and code 205
 * on activity destroy. PgcFragmentFactory passes both codes' int payload to onFeedbackEvent.
 */
package com.bilibili.bplus.player.video.adapter;

import android.support.annotation.NonNull;

import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class FollowingReportAdapter extends PlayerAdapter {

    public FollowingReportAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
        feedExtraEvent(206, getCurrentPosition());
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        feedExtraEvent(205, getCurrentPosition());
    }
}
