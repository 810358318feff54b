/*
 * Receives the report dialog's submitted reason with its time in seconds, and its dismissal with
 * the playing state.
 */
package app.player;

public interface ClipReportCallback {
    void onReport(String content, long complaintTime);

    void onDismiss(boolean isPlaying);
}
