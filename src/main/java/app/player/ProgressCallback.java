/*
 * Hook whose InterruptedException makes waitBeforeRetry stop retrying.
 */
package app.player;

public interface ProgressCallback {
    void throttle() throws InterruptedException;
}
