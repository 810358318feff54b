/*
 * Sends one play-count notification per clip start or replay. Each of the two registered events
 * leads to reportPlayCount, which reads the clip id from the params bundle and enqueues an
 * asynchronous videoPlayNotify request only for a positive id. The second argument of each request
 * is a fresh random number rendered as a string.
 */
package com.bilibili.bplus.player.adapter;

import android.support.annotation.NonNull;

import app.player.EventHub;
import app.player.PlayerContext2;

import com.bilibili.bplus.player.apis.ClipUrlResolverApiService;
import com.bilibili.okretro.ServiceFactory;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;

public class ClipPlayerReportPlayAdapter extends PlayerAdapter implements EventHub.EventListener {

    public ClipPlayerReportPlayAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, "ClipPlayerEventStartPlayClip");
        registerEvent(this, "ClipPlayerEventStartReplayClip");
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("ClipPlayerEventStartPlayClip".equals(event)
                || "ClipPlayerEventStartReplayClip".equals(event)) {
            reportPlayCount();
        }
    }

    private void reportPlayCount() {
        if (getPlayerParamsHolder() != null) {
            long videoId = (long) ParamsBundle.fromParams(getPlayerParamsHolder().params).getValue("bundle_key_player_params_clip_video_id", 0L);
            // A missing id defaults to 0 and is skipped, as is any negative id.
            if (videoId > 0) {
                ClipUrlResolverApiService service = ServiceFactory.create(ClipUrlResolverApiService.class);
                // enqueue() runs the request asynchronously, so playback is not blocked by it.
                service.videoPlayNotify(videoId, String.valueOf(Math.random())).enqueue();
            }
        }
    }
}
