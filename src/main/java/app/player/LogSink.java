/*
 * Receives each line that DownloadLog lets through its level filter, with its priority.
 */
package app.player;

public interface LogSink {
    //@see android.util.Log
    void log(int priority, String logTag, String logMsg);
}
