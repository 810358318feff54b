package app.player;

/**
 * Told each time an IdleMonitor's interval passes.
 */
public interface IdleCallBack {
    void onIdle();
}
