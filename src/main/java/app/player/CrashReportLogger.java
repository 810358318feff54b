/*
 * Implements Logger on top of Bugly: info and debug text go to Bugly's log, caught throwables are
 * posted to its crash reporting as handled exceptions.
 */
package app.player;

import com.tencent.bugly.CrashModule;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashReportLogger implements Logger {

    @Override
    public void logInfo(String tag, String message) {
        BuglyLog.v(tag, message);
    }

    @Override
    public void logDebug(String tag, String message) {
        BuglyLog.e(tag, message);
    }

    @Override
    public void logError(Throwable throwable) {
        CrashReport.postCatchedException(throwable);
    }

    @Override
    public boolean isEnabled() {
        // Logging counts as enabled only after the Bugly crash module has finished initializing.
        return CrashModule.getInstance().hasInitialized();
    }
}
