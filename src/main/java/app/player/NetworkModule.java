package app.player;

/**
 * The service config's network module (AppInitializer adds it).
 */
public final class NetworkModule {
}
