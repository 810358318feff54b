/*
 * Counts repeated reports of specific error codes in a lazily created singleton, and stops the
 * task once a code reaches its limit.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;

public class ErrorReporter {

    @Nullable
    private SparseIntArray retryLimits;
    @Nullable
    private SparseIntArray retryCounts;
    @Nullable
    private static ErrorReporter instance;

    public static ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    private ErrorReporter() {
        retryCounts = new SparseIntArray(1);
        retryLimits = new SparseIntArray(1);
        retryLimits.put(2, 3);
        retryLimits.put(11, 3);
    }

    public void handleError(Context context, int errorCode) {
        // Only codes 2 and 11 have a limit, which is 3; other codes read -1 and are ignored. The
        // third report of a limited code resets its count and calls stopTask.
        int retryLimit = retryLimits.get(errorCode, -1);
        if (retryLimit > 0) {
            int count = retryCounts.get(errorCode);
            if (retryLimit <= count + 1) {
                retryCounts.put(errorCode, 0);
                DownloadDispatcher.stopTask(context, errorCode);
                return;
            }
            retryCounts.put(errorCode, count + 1);
        }
    }
}
