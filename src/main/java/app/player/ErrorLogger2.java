package app.player;

/** Prints a caught exception's stack trace; see {@link ErrorReporter2}. */
public final class ErrorLogger2 {
    private ErrorLogger2() {
    }

    public static void log(Throwable t) {
        ErrorReporter2.report(t);
    }

    public static void report(Throwable t) {
        ErrorReporter2.report(t);
    }

    public static void logError(Throwable t) {
        ErrorReporter2.report(t);
    }

    public static void logException(Throwable t) {
        ErrorReporter2.report(t);
    }
}
