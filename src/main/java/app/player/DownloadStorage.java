package app.player;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sizes of the storage that downloads are written to.
 */
public class DownloadStorage {

    public static class StorageInfoEntry {
        private final long totalSize;
        private final long availableSize;

        StorageInfoEntry(long totalSize, long availableSize) {
            this.totalSize = totalSize;
            this.availableSize = availableSize;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public long getAvailableSize() {
            return availableSize;
        }
    }

    /**
     * The primary external storage's total and free bytes, or null while it isn't mounted.
     */
    @Nullable
    public static StorageInfoEntry getExternalStorageInfo(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return new StorageInfoEntry(stat.getTotalBytes(), stat.getAvailableBytes());
    }

    /**
     * Free and total bytes of each storage that downloads can go to, in the order the download
     * setting numbers them: the primary external storage first, then the removable ones.
     */
    public static OfflineExtraHolder[] getStorageInfos(Context context) {
        List<OfflineExtraHolder> infos = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null) {
                StatFs stat = new StatFs(dir.getPath());
                OfflineExtraHolder info = new OfflineExtraHolder();
                info.availableBytes = stat.getAvailableBytes();
                info.totalBytes = stat.getTotalBytes();
                infos.add(info);
            }
        }
        return infos.toArray(new OfflineExtraHolder[0]);
    }

    /**
     * What the downloads take: entry 0 the songs (the music downloads add theirs), entry 1 the
     * videos in the download folders, with the default folder's free bytes.
     */
    public static OfflineExtraHolder[] getUsage(Context context) {
        OfflineExtraHolder audio = new OfflineExtraHolder();
        OfflineExtraHolder video = new OfflineExtraHolder();
        for (StorageFile dir : DownloadFacade.getDirectories(context)) {
            video.size += sizeOf(dir);
        }
        video.availableBytes = DownloadFacade.getFreeSpace(context, DownloadFacade.getDefaultDirectory(context));
        return new OfflineExtraHolder[]{audio, video};
    }

    private static long sizeOf(StorageFile file) {
        if (!file.isDirectory()) {
            return file.exists() ? file.length() : 0;
        }
        long size = 0;
        StorageFile[] children = file.listFiles();
        if (children != null) {
            for (StorageFile child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
