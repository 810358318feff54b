/*
 * Receives player events and close requests forwarded by LiveFollowNotifier.attach.
 */
package app.player;

public interface PlayerEventListener3 {
    void onEvent(int event, Object... args);

    void onClose();
}
