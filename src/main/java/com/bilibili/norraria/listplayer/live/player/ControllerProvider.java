/*
 * Supplies the list live player with a single inline mute controller, created and attached to the
 * given container at construction and returned as the current controller; it always reports not
 * ready and returns null for any requested controller type.
 */
package com.bilibili.norraria.listplayer.live.player;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import app.player.MediaController;
import app.player.MediaControllerProvider;

class ControllerProvider implements MediaControllerProvider {

    private MediaController controller;

    ControllerProvider(ViewGroup container) {
        controller = new InlineMuteController();
        controller.attachTo(container);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public MediaController getCurrentController() {
        return controller;
    }

    @Nullable
    @Override
    public MediaController getController(int type) {
        return null;
    }
}
