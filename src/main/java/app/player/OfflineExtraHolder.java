package app.player;

/**
 * The extra figures of the offline (download) lists: a storage's free and total bytes and the
 * bytes the downloads use there, or the music downloads' current song and cover folder.
 */
public class OfflineExtraHolder {
    public long availableBytes;
    public long totalBytes;
    public long size;
    public long currentSongId;
    public String picDirectory;
}
