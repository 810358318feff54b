/*
 * Callback with a single no-argument method signalling that some work has completed.
 */
package app.player;

public interface CompletionCallback {
    void onComplete();
}
