package app.player;

/**
 * Where {@link LogFacade} writes: info and debug texts, caught errors.
 */
public interface Logger {

    void logInfo(String tag, String message);

    void logDebug(String tag, String message);

    void logError(Throwable throwable);

    boolean isEnabled();
}
