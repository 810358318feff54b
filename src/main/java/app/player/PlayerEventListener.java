/*
 * Receives readiness and other numbered events from the live player.
 */
package app.player;

public interface PlayerEventListener {
    void onReady();

    void onEvent(int event, Object... args);
}
