package app.player;

import java.io.PrintWriter;

/**
 * Caught exceptions that the code reports rather than throws: each is printed to the error log and
 * handed to the crash reporter.
 */
public final class ErrorReporter2 {
    private ErrorReporter2() {
    }

    public static void report(Throwable t) {
        t.printStackTrace();
        CrashReporter.INSTANCE.reportException(t);
    }

    public static void printStackTrace(Throwable t, PrintWriter writer) {
        t.printStackTrace(writer);
    }
}
