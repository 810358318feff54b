/*
 * Base for analytics events: an event ID plus its ordered parameter array, which the reporters
 * read.
 */
package app.player;

public abstract class ClipEvent {

    public abstract String getEventId();

    public abstract String[] getParams();
}
