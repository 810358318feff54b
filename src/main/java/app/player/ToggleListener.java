/*
 * Receives active and attached state changes as boolean flags.
 */
package app.player;

public interface ToggleListener {
    void setActive(boolean active);

    void setAttached(boolean attached);
}
