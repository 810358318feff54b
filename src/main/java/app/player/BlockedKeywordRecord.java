package app.player;

/**
 * The author that an end page shows (its update key 8): the author's id, name (keyword), avatar
 * URL (tag) and fans count.
 */
public class BlockedKeywordRecord {
    public final long id;
    public final String keyword;
    public final String tag;
    public final long count;

    public BlockedKeywordRecord(long id, String keyword, String tag, long count) {
        this.id = id;
        this.keyword = keyword;
        this.tag = tag;
        this.count = count;
    }
}
