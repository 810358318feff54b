/*
 * Callback for a start event and for changes to an enabled flag.
 */
package app.player;

public interface StateListener {
    void onStart();
    void onEnabledChanged(boolean enabled);
}
