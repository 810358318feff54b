/*
 * Receives progress, error, result state and completion of a player operation.
 */
package app.player;

public interface PlayerCallback2 {

    void onProgress(float progress);

    void onError(Throwable throwable);

    void onResult(ToggleState2 state);

    void onFinished();
}
