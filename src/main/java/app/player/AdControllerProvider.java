package app.player;

import android.view.ViewGroup;

/**
 * The ad players' one controller: attached to the player's root view from the start, and the
 * current controller at every index.
 */
class AdControllerProvider implements ControllerProvider {
    private final ViewGroup container;
    private final OverlayController controller;

    AdControllerProvider(ViewGroup container, OverlayController controller) {
        this.container = container;
        this.controller = controller;
        controller.attach(container);
    }

    @Override
    public OverlayController getController() {
        return controller;
    }

    @Override
    public OverlayController getControllerAt(int index) {
        if (!controller.isAttached()) {
            controller.attach(container);
        }
        return controller;
    }

    @Override
    public boolean hasControllers() {
        return true;
    }
}
