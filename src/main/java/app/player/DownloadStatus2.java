package app.player;

/** A material's download state as the filter lists keep it (FilterItem.status): 1 while its download runs. */
public class DownloadStatus2 {
    /** Whether the download has been started and not ended (status 1). */
    public static boolean isCompleted(int status) {
        return status == 1;
    }
}
