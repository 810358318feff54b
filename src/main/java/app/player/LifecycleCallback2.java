/*
 * Receives host start, stop, pause, resume and fullscreen changes.
 */
package app.player;

public interface LifecycleCallback2 {
    void onHostStop();

    void onFullscreenChanged(boolean isFullscreen);

    void onHostStart();

    void onHostPause();

    void onHostResume();
}
