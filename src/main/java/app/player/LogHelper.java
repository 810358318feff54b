/*
 * Forwards tagged log messages to one static listener set by setListener. While no listener is
 * set, messages are dropped.
 */
package app.player;

public class LogHelper {

    private static LogListener listener;

    public static void setListener(LogListener listener) {
        LogHelper.listener = listener;
    }

    public static synchronized void log(String tag, String msg) {
        if (listener != null) {
            listener.onLog(tag, msg);
        }
    }

    public interface LogListener {
        void onLog(String tag, String msg);
    }
}
