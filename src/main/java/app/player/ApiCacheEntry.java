package app.player;

/** One cached answer of a game-center API that its web pages asked to keep: the answer's text and when it was kept. */
public class ApiCacheEntry {
    private final String data;
    private final long savedAt;

    public ApiCacheEntry(String data, long savedAt) {
        this.data = data;
        this.savedAt = savedAt;
    }

    public String getData() {
        return data;
    }

    public long getSavedAt() {
        return savedAt;
    }
}
