/*
 * Marker type for danmaku settings given to DanmakuFactoryProvider; it has no members.
 */
package app.player;

public interface DanmakuConfig2 {
}
