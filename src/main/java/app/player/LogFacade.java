package app.player;

import android.support.annotation.Nullable;

/**
 * The log that the live, IM and following modules write to; the live module's start sets the
 * {@link Logger} (the crash reporter). Before that, or while the logger is not enabled, nothing is
 * written.
 */
public final class LogFacade {
    @Nullable
    private static volatile Logger logger;

    private LogFacade() {
    }

    public static void setLogger(@Nullable Logger logger) {
        LogFacade.logger = logger;
    }

    public static boolean isEnabled() {
        return enabledLogger() != null;
    }

    public static void logInfo(String tag, String message) {
        Logger l = enabledLogger();
        if (l != null) {
            l.logInfo(tag, message);
        }
    }

    /** An error text (the logger's debug text, which the crash reporter writes at error level). */
    public static void e(String tag, String message) {
        Logger l = enabledLogger();
        if (l != null) {
            l.logDebug(tag, message);
        }
    }

    public static void logError(Throwable throwable) {
        Logger l = enabledLogger();
        if (l != null) {
            l.logError(throwable);
        }
    }

    public static void error(Throwable throwable) {
        logError(throwable);
    }

    @Nullable
    private static Logger enabledLogger() {
        Logger l = logger;
        return l != null && l.isEnabled() ? l : null;
    }
}
