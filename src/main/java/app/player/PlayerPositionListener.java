/*
 * Receives the position ListPlayerManager reports when the player sends event 102.
 */
package app.player;

public interface PlayerPositionListener {
    void onPositionChanged(int position);
}
