/*
 * Retries a failed clip once from the start. When an error arrives after the play state in the
 * player params extras has been marked failed, and a non-empty list of play URLs is stored there,
 * it resolves a new codec config, resets danmaku, seeks to 0 and runs the resolver task again.
 */
package com.bilibili.bplus.player.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.PlayerContext2;

import java.util.ArrayList;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.CodecConfigResolver;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放失败且存在播放地址列表时，重新配置解码并从头解析播放
 */
public class ClipBasicBackupPlayerUrlAdapter extends PlayerAdapter {

    public ClipBasicBackupPlayerUrlAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        final Activity activity = getActivity();
        final CodecConfigResolver strategy = getPlayerCodecConfigStrategy();
        final PlayerParams params = getPlayerParams();

        if (activity == null || mPlayerController == null || strategy == null || params == null) {
            return super.onError(iMediaPlayer, what, extra);
        }

        String playState = params.extras.getString("bundle_key_player_params_clip_play_state");
        // The failed state is written into the same extras by ClipBasicRootPlayerAdapter.onError.
        if (TextUtils.isEmpty(playState) || !playState.equals("bundle_key_player_params_player_state_failed")) {
            return super.onError(iMediaPlayer, what, extra);
        }

        ArrayList<String> playbackUrls = params.extras.getStringArrayList("bundle_key_player_params_clip_total_play_url");
        if (playbackUrls == null || playbackUrls.size() <= 0) {
            return super.onError(iMediaPlayer, what, extra);
        }

        // Removing the list before retrying means a later error finds no list and falls through,
        // so each stored list allows one retry.
        params.extras.remove("bundle_key_player_params_clip_total_play_url");

        setPlayerCodecConfig(strategy.resolveCodecConfig(getActivity(), params.videoParams));
        mPlayerController.resetDanmaku();
        seek(0);
        executeResolverTask(getActivity(), null);

        // The retry does not change the return value; it is always whatever the superclass
        // returns.
        return super.onError(iMediaPlayer, what, extra);
    }
}
