package app.player;

/**
 * Where a download stands, as the offline lists show it: 0 failed, 1 queued, 2 stopped,
 * 3 downloading, 4 completed, 5 preparing, 6 stopping, 7 removing, 8 destroyed, 9 cleanup failed;
 * and the text shown for it.
 */
public class DownloadStatus {
    public int code;
    public String text;
}
