package common;

/** What the game center's cache holds under a key. */
public class CacheModel {
    public final String content;

    public CacheModel(String content) {
        this.content = content;
    }
}
