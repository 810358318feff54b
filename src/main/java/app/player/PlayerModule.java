package app.player;

/**
 * The service config's player module (AppInitializer adds it).
 */
public final class PlayerModule {
}
