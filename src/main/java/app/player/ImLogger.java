package app.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import tv.danmaku.android.log.BLog;

/**
 * The IM module's log: each line goes to the app log under "IM: " and its owner's tag (a tag
 * string or the owner's class name). Debug lines are written only once IMCore's init has found the
 * app debuggable; info and error lines always.
 */
public class ImLogger {
    private static volatile boolean debugEnabled;

    private final String tag;

    public ImLogger() {
        this.tag = "IM: " + getClass().getSimpleName();
    }

    public ImLogger(String tag) {
        this.tag = "IM: " + tag;
    }

    public static void init(Context context) {
        debugEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The logger of an owner: a tag string, or an object whose class names the lines. */
    public static ImLogger getLogger(Object owner) {
        return new ImLogger(owner instanceof String ? (String) owner : owner.getClass().getSimpleName());
    }

    /** A debug line under the module's own tag. */
    public static void log(String message) {
        new ImLogger("IM").debug(message);
    }

    public void debug(String message) {
        if (debugEnabled) {
            BLog.d(tag, message);
        }
    }

    public void info(String message) {
        BLog.i(tag, message);
    }

    public void error(String message) {
        BLog.e(tag, message);
    }
}
