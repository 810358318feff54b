/*
 * Declares two logging calls: one takes a numeric level and the other a level name, each followed
 * by any number of targets.
 */
package app.player;

public interface Printer {
    void logAtLevel(int level, Object... targets);

    void logMessage(String level, Object... targets);
}
