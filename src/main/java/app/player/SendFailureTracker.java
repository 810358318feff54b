/*
 * Builds a diagnostic map for a failed send and reports it under im.send.failed.track. Each report
 * carries the socket status, the kicked flag and the error code, plus the close reason when it is
 * not 0. It adds a shortened stack trace from a given exception, or, without one, loginFailCode
 * when that is not 0.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.base.BiliContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SendFailureTracker {
    /**
     * Public and static. Read only when no exception with a stack trace is given, and ignored
     * while 0.
     */
    public static int loginFailCode = 0;

    public static void trackSendFailure(int errCode) {
        trackSendFailure(errCode, null);
    }

    public static void trackSendFailure(int errorCode, Throwable exception) {
        Map map = new HashMap();
        map.put("socket_status", String.valueOf(ImSocketManager.getInstance().getLastErrorCode()));
        map.put("is_kicked", String.valueOf(ImPreferences.getInstance(BiliContext.getApplication()).isKicked()));
        map.put("err_code", String.valueOf(errorCode));
        if (ImSocketManager.getInstance().getCloseReason() != 0) {
            map.put("socket_close_reason",
                    String.valueOf(ImSocketManager.getInstance().getCloseReason()));
        }
        if (exception != null && exception.getStackTrace() != null) {
            String arr = Arrays.toString(exception.getStackTrace());
            if (!TextUtils.isEmpty(arr)) {
                // 删除无用信息，保留前1k数据
                if (arr.length() > 1000) {
                    // Keeps the first 1000 characters of the Arrays.toString form, so a
                    // 2500-character trace is cut to 1000. The exception message is prepended
                    // without shortening.
                    arr = arr.substring(0, 1000);
                }
                map.put("stack_trace", exception.getMessage() + "           " + arr);
            }
        } else if (loginFailCode != 0) {
            map.put("stack_trace", "login failed, code : " + loginFailCode);
        }
        InfoEyesLogger.reportMap("im.send.failed.track", map);
    }
}
