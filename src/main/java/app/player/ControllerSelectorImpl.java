package app.player;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import player.LiveRoomHorizontalMediaController;

/**
 * The live room player's controllers, one per screen mode, in the container of the player's
 * layout: 0 half screen, 1 landscape, 2 vertical full screen (the indexes PlayerOrientationWorker
 * asks for). getController makes the one asked for the current one: the one shown in the
 * container. The half-screen controller is current at first.
 */
public class ControllerSelectorImpl implements MediaControllerProvider {

    private final ViewGroup container;
    private final MediaController[] controllers = {
            new LiveHalfScreenMediaController(),
            new LiveRoomHorizontalMediaController(),
            new LiveRoomVerticalMediaController()};
    private MediaController current;

    public ControllerSelectorImpl(@Nullable ViewGroup container) {
        this.container = container;
        getController(0);
    }

    @Override
    public MediaController getCurrentController() {
        return current;
    }

    @Nullable
    @Override
    public MediaController getController(int index) {
        if (index < 0 || index >= controllers.length) {
            return null;
        }
        MediaController next = controllers[index];
        if (container != null && next != current) {
            if (current != null && current.isAttached()) {
                current.detachFrom(container);
            }
            next.attachTo(container);
        }
        current = next;
        return next;
    }

    @Override
    public boolean isReady() {
        return container != null;
    }
}
