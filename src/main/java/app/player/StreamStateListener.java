/*
 * Callback for a stream starting, stopping and changing state, the last reported as two integers.
 */
package app.player;

public interface StreamStateListener {
    void onStart();
    void onStop();
    void onStateChanged(int state, int status);
}
