/*
 * Abstract base for report payloads; subclasses supply an event id and an argument array.
 */
package app.player;

public abstract class ReportTask {
    private static boolean enabled = false;

    public abstract String getEventId();

    public abstract String[] getArgs();
}
