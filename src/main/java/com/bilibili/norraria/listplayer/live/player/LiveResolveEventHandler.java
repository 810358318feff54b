/*
 * Root adapter of the list live chain that renders through the list renderer and tracks resolve
 * progress. After attach it subscribes to resolve begin, failure and success: begin starts the
 * render state and either outcome stops it.
 */
package com.bilibili.norraria.listplayer.live.player;

import com.bilibili.norraria.blps.xplayer.view.PlayerViewDelegate;
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;

import app.player.LiveRootPlayerAdapter;

public class LiveResolveEventHandler extends LiveRootPlayerAdapter {
    @Override
    protected PlayerViewDelegate createPlayerView(ViewProvider provider) {
        return new LiveListRenderer(provider);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        forwardEvent(this, "BasePlayerEventResolveBegin", "BasePlayerEventResolveFailed", "BasePlayerEventResolveSuccess");
    }

    @Override
    public void onEvent(String type, Object... args) {
        super.onEvent(type, args);
        if ("BasePlayerEventResolveBegin".equals(type)) {
            onRenderStart();
        } else if ("BasePlayerEventResolveFailed".equals(type) || "BasePlayerEventResolveSuccess".equals(type)) {
            onRenderStop();
        }
    }
}
