/*
 * Static helpers that look up the storage locator, comment URL source and group class provider
 * from ServiceLocator2 on each call and forward to them. The storage and comment calls require
 * their implementations to be registered, since the lookups are used without a null check. A
 * missing group provider simply yields a null group class.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.videodownloader.exceptions.DownloadException;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

public class DownloadFacade {

    public static StorageFile getDirectoryForEntry(Context context, VideoDownloadEntry entry) {
        StorageLocator storageLocator = ServiceLocator2.getInstance().getStorageLocator();

        // With DefaultStorageLocator, an empty localPath yields null.
        return storageLocator.findDirectory(context, entry.localPath);
    }

    public static StorageFile getDefaultDirectory(Context context) {
        StorageLocator storageLocator = ServiceLocator2.getInstance().getStorageLocator();

        return storageLocator.getDefaultDirectory(context);
    }

    public static StorageFile[] getDirectories(Context context) {
        StorageLocator storageLocator = ServiceLocator2.getInstance().getStorageLocator();

        return storageLocator.getDirectories(context);
    }

    public static long getFreeSpace(Context context, StorageFile storageFile) {
        StorageLocator storageLocator = ServiceLocator2.getInstance().getStorageLocator();

        return storageLocator.getFreeSpace2(context, storageFile);
    }

    public static boolean isPathWritable(Context context, String path) {
        StorageLocator storageLocator = ServiceLocator2.getInstance().getStorageLocator();

        return storageLocator.isPathWritable(context, path);
    }

    /**
     * key is passed as the cid and remark as the danmaku pool.
     */
    public static String buildCommentUrl(String key, int remark) throws DownloadException {
        CommentUrlSource commentUrl = ServiceLocator2.getInstance().getCommentUrlSource();
        return commentUrl.buildCommentUrl(key, remark);
    }

    public static String getCommentPrefix() {
        CommentUrlSource commentUrl = ServiceLocator2.getInstance().getCommentUrlSource();
        return commentUrl.getCommentPrefix();
    }

    @Nullable
    public static Class<? extends DownloadGroup> getGroupClass() {
        GroupClassProvider provider = ServiceLocator2.getInstance().getGroupClassProvider();

        // A null result makes DownloadGrouper return tasks ungrouped.
        return provider == null ? null : provider.getGroupClass();
    }
}
