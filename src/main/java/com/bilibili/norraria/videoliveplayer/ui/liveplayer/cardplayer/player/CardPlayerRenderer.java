/*
 * View adapter for the card player; it keeps the default view handling but exposes no control
 * panel.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player;

import app.player.DefaultViewAdapter;

import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;
import com.bilibili.norraria.blps.xplayer.view.PlayerControls;

public class CardPlayerRenderer extends DefaultViewAdapter {
    CardPlayerRenderer(ViewProvider viewProvider) {
        super(viewProvider);
    }

    @Override
    public PlayerControls getControlPanel() {
        // Returning null means callers get no PlayerControls from this view.
        // LiveCardRootPlayerAdapter creates this renderer in createPlayerView.
        return null;
    }
}
