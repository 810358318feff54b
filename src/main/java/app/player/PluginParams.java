/*
 * Marker interface with no members for arguments to PluginFactory.createPlugin.
 */
package app.player;

public interface PluginParams {
}
