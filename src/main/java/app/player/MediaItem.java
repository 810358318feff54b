/*
 * Immutable value object holding a media entry's name, local path, URL and duration, all set once
 * in the constructor.
 */
package app.player;

public class MediaItem {
    private final String name;
    private final String path;
    private final String url;
    private final float  duration;

    public MediaItem(String name, String path, String url, float duration) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
