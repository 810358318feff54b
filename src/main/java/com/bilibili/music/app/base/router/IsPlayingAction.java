/*
 * Router action that returns, as a Boolean, whether the FloatAudioManager singleton reports
 * playing; the request is not read.
 */
package com.bilibili.music.app.base.router;

import app.player.FloatAudioManager;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class IsPlayingAction implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return queryPlaying(request);
    }

    public Boolean queryPlaying(RouteRequest2 request) {
        return FloatAudioManager.getInstance().isPlaying();
    }
}
