/*
 * Keeps at most one remote controller overlay attached to the container. Position 0 selects a
 * vertical controller and position 1 a landscape one. Each is created on first request and reused
 * afterwards. Every getControllerAt call detaches the attached current controller before attaching
 * the chosen one, so the container never holds both. The controller chosen while none was current
 * is remembered as the default, which hasControllers compares against.
 */
package tv.danmaku.biliplayer.features.remote;

import android.view.ViewGroup;

import app.player.ControllerProvider;
import app.player.OverlayController;
import app.player.RemoteLandscapeController;
import app.player.RemoteVerticalController;

public class ControllerSwitcher implements ControllerProvider {

    private ViewGroup container;
    private OverlayController currentController;
    /**
     * Set whenever a known position is chosen while no controller is current, so it is usually the
     * first controller handed out.
     */
    private OverlayController defaultController;
    private RemoteVerticalController demandController;
    private RemoteLandscapeController screencastController;

    public ControllerSwitcher(ViewGroup container) {
        this.container = container;
    }

    @Override
    public OverlayController getController() {
        return currentController;
    }

    @Override
    public OverlayController getControllerAt(int position) {
        OverlayController controller = null;

        if (position == 0) {
            if (demandController == null) {
                demandController = new RemoteVerticalController();
            }
            controller = demandController;
            if (currentController == null) {
                defaultController = controller;
            }
        } else if (position == 1) {
            if (screencastController == null) {
                screencastController = new RemoteLandscapeController();
            }
            controller = screencastController;
            if (currentController == null) {
                defaultController = controller;
            }
        }

        // An unknown position still detaches the current controller and leaves none, so
        // getController returns null afterwards.
        if (currentController != null && currentController.isAttached()) {
            currentController.detach(container);
            currentController = null;
        }
        // Asking again for the same position detaches and then reattaches the same instance.
        if (controller != null) {
            controller.attach(container);
            currentController = controller;
        }
        return currentController;
    }

    @Override
    public boolean hasControllers() {
        // True when the current controller is the default one; before any call both are null, so
        // this is also true.
        return currentController == defaultController;
    }

}
