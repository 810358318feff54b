/*
 * Router action that hides the floating player and then toggles playback. Player mode 0 uses the
 * music player's togglePlayback; any other mode uses the Rx player's togglePlayPause.
 */
package com.bilibili.music.app.base.router;

import app.player.FloatAudioManager;

import com.bilibili.commons.Validate;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.music.app.context.MusicContext;

public class PlayerControlAction implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        // A null context throws here, before the floating player is hidden or playback changes.
        Validate.notNull(request.context, "UriResolveAction cannot use null context");
        FloatAudioManager.getInstance().hideFloat();
        if (MusicContext.ensureTracker().getPlayerMode() == 0) {
            MusicContext.ensureTracker().getMusicPlayer().togglePlayback();
        } else {
            MusicContext.ensureTracker().getRxPlayer().togglePlayPause();
        }
        return null;
    }

}
