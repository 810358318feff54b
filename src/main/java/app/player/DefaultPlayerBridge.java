/*
 * A PlayerPlugin with no members, returned by PlayerBridgeFactory for every plugin request.
 */
package app.player;

public class DefaultPlayerBridge implements PlayerPlugin {
}
