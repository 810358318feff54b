/*
 * Offers a static onEvent hook taking a listener, an event code and arguments.
 */
package app.player;

public abstract class PlayerEventDispatcher {
    public static void onEvent(PlayerEventListener listener, int event, Object... args) {
    }
}
