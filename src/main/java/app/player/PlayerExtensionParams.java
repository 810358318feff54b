/*
 * Marker interface with no members for arguments to PlayerExtensionFactory.createExtension.
 */
package app.player;

public interface PlayerExtensionParams {
}
