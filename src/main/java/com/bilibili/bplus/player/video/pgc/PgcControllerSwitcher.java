/*
 * Supplies the overlay controller attached in a single container: a FollowingVideoController by
 * default and a lazily created PgcEndController for screen mode 3. getControllerAt detaches the
 * current controller when it is attached, attaches the one for the requested mode and makes it
 * current. Both controllers are kept and reused across switches.
 */
package com.bilibili.bplus.player.video.pgc;

import android.view.ViewGroup;

import app.player.ControllerProvider;
import app.player.EndCardController;
import app.player.FollowingVideoController;
import app.player.OverlayController;

public class PgcControllerSwitcher implements ControllerProvider {

    private ViewGroup container;

    private EndCardController defaultController;
    private PgcEndController endController;

    private OverlayController previousController;
    private OverlayController currentController;

    public PgcControllerSwitcher(ViewGroup container) {
        this.container = container;
        // The default controller is attached at construction, so getController has one to return
        // before any switch.
        defaultController = new FollowingVideoController();
        defaultController.attach(container);
        currentController = defaultController;
        previousController = defaultController;
    }

    @Override
    public OverlayController getController() {
        return currentController;
    }

    @Override
    public OverlayController getControllerAt(int screenMode) {
        OverlayController nextController;
        switch (screenMode) {
            // 3: end-of-video controller
            case 3:
                if (endController == null) {
                    endController = new PgcEndController();
                }
                nextController = endController;
                if (currentController == null) {
                    previousController = endController;
                }
                break;
            default:
                if (defaultController == null) {
                    defaultController = new FollowingVideoController();
                }
                nextController = defaultController;
                if (currentController == null) {
                    previousController = defaultController;
                }
                break;
        }
        // Only an attached controller is detached; an unattached current one is left alone and
        // simply replaced.
        if (currentController != null) {
            if (currentController.isAttached()) {
                currentController.detach(container);
                currentController = null;
            }
        }
        // Asking for the mode already shown detaches and re-attaches the same controller.
        nextController.attach(container);
        currentController = nextController;
        return currentController;
    }


    @Override
    public boolean hasControllers() {
        // True only while the current controller is the same object as previousController, which
        // the constructor sets to the default one.
        return currentController == previousController;
    }

}
