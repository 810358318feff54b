package app.player;

/**
 * A resource that its holder releases when done with it (the image viewer's page releases the one
 * it holds when its view goes).
 */
public interface ResourceHolder {
    void close();
}
