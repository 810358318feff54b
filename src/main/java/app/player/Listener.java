/*
 * Two-method callback for start and stop events, carrying no data.
 */
package app.player;

public interface Listener {
    void onStart();

    void onStop();
}
