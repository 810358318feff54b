package app.player;

/**
 * The kind of an offline list row: what its payload is (an upload's page, a season's episode, a
 * video of a drama season, a song, or a mixed page list) and the label shown on it.
 */
public class DownloadState {
    public static final int VIDEO = 1;
    public static final int SEASON = 2;
    public static final int DRAMA = 3;
    public static final int AUDIO = 4;
    public static final int MIXED = 5;

    public int type;
    public String label;

    public DownloadState(int type) {
        this(type, "");
    }

    public DownloadState(int type, String label) {
        this.type = type;
        this.label = label;
    }
}
