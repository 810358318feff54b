package app.player;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;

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
}
