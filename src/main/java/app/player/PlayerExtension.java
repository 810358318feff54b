package app.player;

/**
 * Marker interface with no members for objects given to PlayerEngine.setExtension.
 */
public interface PlayerExtension {
}
