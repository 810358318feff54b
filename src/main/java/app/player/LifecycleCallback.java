package app.player;

/**
 * A presenter that follows its screen's lifecycle: started and stopped with the screen, released
 * when the screen is gone.
 */
public interface LifecycleCallback {
    void onStart();

    void onStop();

    void onRelease();
}
