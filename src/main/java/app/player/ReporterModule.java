package app.player;

/**
 * The service config's reporter module (AppInitializer adds it).
 */
public final class ReporterModule {
}
