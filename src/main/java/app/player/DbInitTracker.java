/*
 * Logs a database-initialization failure as a warning and reports it under im.db.init.track with
 * its message, the fix status and the stack trace; a null throwable is ignored and nothing is
 * reported.
 */
package app.player;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class DbInitTracker {

    public static void traceDbInitError(Throwable exp, int fixStatus) {
        if(exp == null) {
            return;
        }
        String tag = IMCore.TAG;
        BLog.w(tag, "traceDbInitError   fixStatus:" + fixStatus +"  error:" + exp.getMessage());
        Map<String, String> params = new HashMap<>();
        params.put("message", exp.getMessage());
        params.put("fix_status", String.valueOf(fixStatus));
        if(exp.getStackTrace() != null) {
            String stack = Arrays.toString(exp.getStackTrace());
            if(!TextUtils.isEmpty(stack)) {
                // Arrays.toString joins the frames into one bracketed, comma-separated string, and
                // anything past 1000 characters is cut so the reported field stays bounded.
                params.put("stack_trace", stack.length() > 1000 ? stack.substring(0, 1000) : stack);
            }
        }
        InfoEyesLogger.reportMap("im.db.init.track", params);
    }
}
