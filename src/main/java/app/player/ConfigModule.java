package app.player;

/**
 * The service config's config module (AppInitializer adds it).
 */
public final class ConfigModule {
}
