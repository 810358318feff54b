package app.player;

/**
 * A base for the IM's workers whose log lines carry their own class name (ImLogger).
 */
public abstract class LoggableBase {
    protected ImLogger mLogger = ImLogger.getLogger(this);

    protected void logDebug(String message) {
        mLogger.debug(message);
    }
}
