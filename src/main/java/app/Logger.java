package app;

/**
 * Where AppLog writes; the app binds one to BLog at start.
 */
public interface Logger {

    boolean isLoggable(int level);

    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void debug(String tag, String msg, Throwable tr);

    void warn(String tag, String msg);

    void warn(String tag, String msg, Throwable tr);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable tr);

    void wtf(String tag, String msg);

    void wtf(String tag, String msg, Throwable tr);
}
