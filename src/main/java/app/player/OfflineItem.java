package app.player;

import java.util.List;

/**
 * One row of the offline (download) lists: a downloaded or downloading video, episode or song, or
 * a group of them (children).
 */
public class OfflineItem {
    /** The group: the upload's avid, the season's id, the drama season's id or the song's id. */
    public long id;
    public String title;
    public String cover;
    public int danmakuCount;
    public long totalSize;
    public long downloadedSize;
    public int progress;
    public long duration;
    public long watchedTime;
    public int watchedCount;
    public long createTime;
    /** When a song's download runs out (the music source sets it). */
    public long expireTimeMs;
    public long updateTime;
    /** The Page, Episode or DramaVideo that the row stands for. */
    public Object payload;
    public DownloadState state;
    public DownloadStatus status;
    public List<OfflineItem> children;
    /** The number shown on a downloading list's head row: how many downloads run. */
    private int count;

    /**
     * The videos of a group, or 0 for a single video.
     */
    public int getPageCount() {
        return children == null ? 0 : children.size();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
