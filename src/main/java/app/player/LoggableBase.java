package app.player;

/**
 * A base for the IM's workers whose log lines carry their own class name (ImLogger).
 */
public abstract class LoggableBase {
    private final ImLogger logger = ImLogger.getLogger(this);

    protected void logDebug(String message) {
        logger.debug(message);
    }
}
