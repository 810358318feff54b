package app.player;

import java.io.PrintWriter;

/** Prints a caught exception's stack trace to the error log. */
public final class ErrorReporter2 {
    private ErrorReporter2() {
    }

    public static void report(Throwable t) {
        t.printStackTrace();
    }

    public static void reportError(Throwable t) {
        report(t);
    }

    public static void log(Throwable t) {
        report(t);
    }

    public static void logError(Throwable t) {
        report(t);
    }

    public static void printStackTrace(Throwable t, PrintWriter writer) {
        t.printStackTrace(writer);
    }
}
