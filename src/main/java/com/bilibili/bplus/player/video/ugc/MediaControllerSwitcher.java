/*
 * Chooses which overlay controller occupies the player's controller container, swapping between an
 * end card and a following-video controller. The constructor attaches the following-video
 * controller at once, so the container must exist by then. Each getControllerAt call detaches the
 * current controller, attaches the chosen one and returns it.
 */
package com.bilibili.bplus.player.video.ugc;

import android.view.ViewGroup;

import app.player.EndCardController;
import app.player.FollowingVideoController;
import app.player.ControllerProvider;
import app.player.OverlayController;

public class MediaControllerSwitcher implements ControllerProvider {
    private EndCardController defaultController;
    private OverlayController fallbackController;
    private UgcEndControllerView endController;
    private OverlayController current;
    private ViewGroup container;

    public MediaControllerSwitcher(ViewGroup container) {
        this.container = container;
        defaultController = new FollowingVideoController();
        defaultController.attach(container);
        current = defaultController;
        fallbackController = defaultController;
    }

    @Override
    public OverlayController getController() {
        return current;
    }

    @Override
    public OverlayController getControllerAt(int reason) {
        // Reason 3 selects the end card and any other value selects the following-video
        // controller; each is created on first need and reused afterwards.
        OverlayController next;
        switch (reason) {
            // end-of-video controller
            case 3:
                if (endController == null) {
                    endController = new UgcEndControllerView();
                }
                next = endController;
                if (current == null) {
                    fallbackController = endController;
                }
                break;
            default:
                if (defaultController == null) {
                    defaultController = new FollowingVideoController();
                }
                next = defaultController;
                if (current == null) {
                    fallbackController = defaultController;
                }
        }

        // Detaching first keeps a single controller attached; asking twice for the same reason
        // detaches and reattaches the same instance.
        if (current != null && current.isAttached()) {
            current.detach(container);
            current = null;
        }

        next.attach(container);
        current = next;

        return current;
    }

    @Override
    public boolean hasControllers() {
        return this.current == this.fallbackController;
    }
}
