/*
 * View adapter for the list live player whose control panel is null, so the player view gets no
 * control panel from it.
 */
package com.bilibili.norraria.listplayer.live.player;

import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;
import com.bilibili.norraria.blps.xplayer.view.PlayerControls;

import app.player.DefaultViewAdapter;

class LiveListRenderer extends DefaultViewAdapter {

    LiveListRenderer(ViewProvider viewProvider) {
        super(viewProvider);
    }

    @Override
    public PlayerControls getControlPanel() {
        // We don't provide control view here
        return null;
    }
}
