/*
 * Router action that carries out a behavior encoded in a request URI. In the main process it
 * handles the URI directly; in other processes it forwards the whole request as a broadcast.
 */
package com.bilibili.music.app.base.router;

import app.player.ProcessUtils;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.music.app.receiver.MusicBehaviorReceiver;

/**
 * 执行从Uri解析后需要处理的业务行为
 */
public class MusicBehaviorAction implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        // A missing request or context makes the action a no-op that returns null.
        if (request == null || request.context == null) {
            return null;
        }
        if (ProcessUtils.isMainProcess()) {
            MusicBehaviorReceiver.handleBehaviorUri(request.context, request.uri);
        } else {
            MusicBehaviorReceiver.sendBehaviorBroadcast(request);
        }
        return null;
    }
}
