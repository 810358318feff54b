package app;

import tv.danmaku.android.log.BLog;

/**
 * The app's log for the free-data service: every message goes to BLog, at its own level.
 */
public final class FreeDataLogger implements com.bilibili.fd_service.FreeDataLogger {
    private static final FreeDataLogger INSTANCE = new FreeDataLogger();

    private FreeDataLogger() {
    }

    public static FreeDataLogger getInstance() {
        return INSTANCE;
    }

    @Override
    public void logFormatted(String tag, String msgFmt, Object... args) {
        BLog.dfmt(tag, msgFmt, args);
    }

    @Override
    public void debug(String tag, String msg) {
        BLog.d(tag, msg);
    }

    @Override
    public void verbose(String tag, String msg) {
        BLog.v(tag, msg);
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
    }

    @Override
    public void event(String tag, String msg) {
        BLog.event(tag, msg);
    }
}
