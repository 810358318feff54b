/*
 * Passes each PvInfo message from the PvInfoCallback interface to the wrapped container's
 * handleMessage; instances come only from wrap.
 */
package com.bilibili.lib.biliweb;

import app.player.PvInfo;
import app.player.PvInfoBridge;

final class ContainerEventAdapter implements PvInfoBridge.PvInfoCallback {

    private final WebContainer container;

    private ContainerEventAdapter(WebContainer container) {
        this.container = container;
    }

    static PvInfoBridge.PvInfoCallback wrap(WebContainer container) {
        return new ContainerEventAdapter(container);
    }

    @Override
    public void onPvInfo(PvInfo message) {
        container.handleMessage(message);
    }
}
