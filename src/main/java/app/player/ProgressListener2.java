/*
 * Callback pair for incremental byte progress and for completion.
 */
package app.player;

public interface ProgressListener2 {

    void onProgress(long addition);

    void onFinish();
}
