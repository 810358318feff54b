package app.player;

/**
 * The service config's tracker module (AppInitializer adds it).
 */
public final class TrackerModule {
}
