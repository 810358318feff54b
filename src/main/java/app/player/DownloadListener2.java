/*
 * Receives a download's progress percentage and its success, failure, pause or cancellation.
 */
package app.player;

public interface DownloadListener2 {

    void onProgress(int progress);
    void onSuccess();
    void onFailed();
    void onPaused();
    void onCancelled();
}
