/*
 * Supplies one inline card controller, created and attached to the given root when the provider is
 * built; it is always the current controller, isReady() always reports false and indexed lookups
 * always return null.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import app.player.MediaController;
import app.player.MediaControllerProvider;

class CardControllerProvider implements MediaControllerProvider {

    private MediaController controller;

    CardControllerProvider(ViewGroup root) {
        controller = new CardInlineController();
        controller.attachTo(root);
    }

    @Override
    public MediaController getCurrentController() {
        return controller;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Nullable
    @Override
    public MediaController getController(int index) {
        return null;
    }
}
