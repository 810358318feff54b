package player;

import android.view.ViewGroup;

import app.player.ControllerProvider;
import app.player.OverlayController;

/**
 * The ad controllers of a player's controller view: index 0 the compact (portrait) one, 1 the
 * full (landscape) one, any other index none. At most one is attached at a time.
 */
public class AdControllerProvider implements ControllerProvider {

    private final ViewGroup container;
    private AdCompactController compactController;
    private AdFullController fullController;
    private OverlayController current;

    public AdControllerProvider(ViewGroup container) {
        this.container = container;
    }

    @Override
    public OverlayController getController() {
        return current;
    }

    @Override
    public OverlayController getControllerAt(int index) {
        OverlayController next = null;
        if (index == 0) {
            if (compactController == null) {
                compactController = new AdCompactController();
            }
            next = compactController;
        } else if (index == 1) {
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
