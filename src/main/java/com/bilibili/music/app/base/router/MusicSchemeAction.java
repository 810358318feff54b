/*
 * Router action that passes the request to MusicRouter, which resolves it into an intent for the
 * app scheme's music host.
 */
package com.bilibili.music.app.base.router;

import app.player.MusicRouter;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class MusicSchemeAction implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return MusicRouter.router.resolveIntent(request, "bilibili", "music");
    }
}
