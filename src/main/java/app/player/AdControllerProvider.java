package app.player;

import android.view.ViewGroup;

import player.AdCompactController;
import player.AdFullController;

/**
 * The ad players' controllers. Given one controller (the feed and page ad players), it is attached
 * to the player's root view from the start and is the current controller at every index. Given
 * none (the pre-roll ad), the index picks one: 0 the compact (portrait) one, 1 the full (landscape)
 * one, any other none; at most one is attached at a time.
 */
public class AdControllerProvider implements ControllerProvider {
    private final ViewGroup container;
    private final OverlayController fixedController;
    private AdCompactController compactController;
    private AdFullController fullController;
    private OverlayController current;

    AdControllerProvider(ViewGroup container, OverlayController controller) {
        this.container = container;
        this.fixedController = controller;
        this.current = controller;
        controller.attach(container);
    }

    public AdControllerProvider(ViewGroup container) {
        this.container = container;
        this.fixedController = null;
    }

    @Override
    public OverlayController getController() {
        return current;
    }

    @Override
    public OverlayController getControllerAt(int index) {
        OverlayController next = fixedController;
        if (next == null && index == 0) {
            if (compactController == null) {
                compactController = new AdCompactController();
            }
            next = compactController;
        } else if (next == null && index == 1) {
            if (fullController == null) {
                fullController = new AdFullController();
            }
            next = fullController;
        }
        if (current != null && current != next && current.isAttached()) {
            current.detach(container);
        }
        current = next;
        if (next != null && (next.getView() == null || !next.isAttached())) {
            next.attach(container);
        }
        return current;
    }

    @Override
    public boolean hasControllers() {
        return current != null;
    }
}
