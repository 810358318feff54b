/*
 * Single-method callback for sending a named event with a variable list of string parameters.
 */
package app.player;

public interface EventReporter {
    void track(String eventName, String... params);
}
