package app.player;

import android.content.Context;
import android.os.Environment;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.io.File;

/**
 * Where downloaded videos are kept.
 */
public class PlaybackLinkBuilder {

    /**
     * The download folder on primary external storage, the one DefaultStorageLocator names.
     */
    public static File getStorageDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/download");
    }

    /**
     * The link that a downloaded entry plays from: the download folder that holds it (the
     * resolver finds the entry's files below it by id), or null when the entry lies in none.
     */
    public static String buildLink(Context context, VideoDownloadEntry entry) {
        StorageFile dir = DownloadFacade.getDirectoryForEntry(context, entry);
        return dir == null ? null : dir.getUriString();
    }

    /**
     * The URI of the download folder that a key names (a path in it, as an entry's localPath),
     * or null when the key lies in no download folder.
     */
    public static String getFolderPath(Context context, String folderKey) {
        StorageFile dir = ServiceLocator2.getInstance().getStorageLocator().findDirectory(context, folderKey);
        return dir == null ? null : dir.getUriString();
    }
}
