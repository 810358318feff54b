/*
 * Receives plugin load events: completion, each error, fractional progress and a boolean result.
 */
package app.player;

public interface LoadCallback {

    void onLoaded();

    void onError(Throwable error);

    void onProgress(float progress);

    void onResult(boolean result);

}
