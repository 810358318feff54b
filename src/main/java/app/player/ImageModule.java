package app.player;

/**
 * The service config's image module (AppInitializer adds it).
 */
public final class ImageModule {
}
