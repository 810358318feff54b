/*
 * Eagerly created singleton that implements FreeDataLogger by forwarding each level to BLog.
 * verbose logs only when FreeDataConfigs.isDebug() is true, and it logs at info level.
 * errorWithCause also sends the cause to CrashReporter.
 */
package app.player;

import tv.danmaku.android.log.BLog;

import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataLogger;

public class FreeDataLoggerImpl implements FreeDataLogger {
    /**
     * Built when the class loads; the private constructor keeps this the only instance.
     */
    private static FreeDataLoggerImpl instance = new FreeDataLoggerImpl();

    private FreeDataLoggerImpl() {
    }

    public static FreeDataLoggerImpl getInstance() {
        return instance;
    }

    @Override
    public void verbose(String tag, String msg) {
        // Verbose messages are written with BLog.i and dropped entirely outside debug builds of
        // the free-data config.
        if (FreeDataConfigs.isDebug())
            BLog.i(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        BLog.d(tag, msg);
    }

    @Override
    public void logFormatted(String tag, String format, Object... args) {
        BLog.dfmt(tag, format, args);
    }

    @Override
    public void warn(String tag, String msg) {
        BLog.w(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        BLog.e(tag, msg);
    }

    @Override
    public void errorWithCause(String tag, String msg, Throwable cause) {
        BLog.e(tag, msg, cause);
        // The exception is reported in addition to being logged, so each call produces both a log
        // line and a crash report.
        CrashReporter.INSTANCE.reportException(cause);
    }

    @Override
    public void event(String tag, String event) {
        BLog.event(tag, event);
    }
}
