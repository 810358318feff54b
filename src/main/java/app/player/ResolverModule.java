package app.player;

/**
 * The service config's resolver module (AppInitializer adds it).
 */
public final class ResolverModule {
}
