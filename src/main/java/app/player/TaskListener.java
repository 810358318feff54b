/*
 * Receives an upload task's progress, outcome and lifecycle events, with progress values and
 * messages passed as strings.
 */
package app.player;

public interface TaskListener {

    void onProgress(String progress);

    void onSuccess(String video);

    void onFailure(String message);

    void onStart();

    void onPause();

    void onResume();

    void onCancel();

    void onMessage(String message);
}
