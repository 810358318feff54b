package app.player;

/**
 * The editor's material states (a filter's origin, a sticker's or theme's file status): 0 nothing
 * to do, 1 there (built in or downloaded), 2 still to download.
 */
public class FileStatusUtils {
    public static boolean isDownloaded(int status) {
        return status == 1;
    }

    public static boolean needsDownload(int status) {
        return status == 2;
    }
}
