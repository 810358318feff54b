/*
 * Callback receiving an integer event code with optional arguments.
 */
package app.player;

public interface IntEventCallback {

    void onEvent(int what, Object... args);
}
