/*
 * Marker interface with no members for objects given to PlayerEngine.setPlugin.
 */
package app.player;

public interface PlayerPlugin {
}
