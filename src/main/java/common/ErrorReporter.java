package common;

import app.player.CrashReporter;

/**
 * Caught exceptions that the code reports rather than throws: each goes to the crash reporter.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        CrashReporter.INSTANCE.reportException(throwable);
    }

    public static void reportError(Throwable throwable) {
        report(throwable);
    }
}
