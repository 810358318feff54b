/*
 * Holds a static registerEngine entry point that accepts a PlayerEngine.
 */
package app.player;

public abstract class PlayerEngineUtils {
    public static void registerEngine(PlayerEngine engine) {
    }
}
