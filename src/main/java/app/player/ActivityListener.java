/*
 * Callback pair that ActivityTracker invokes on foreground and background transitions.
 */
package app.player;

public interface ActivityListener {
    void onForeground();

    void onBackground();
}
