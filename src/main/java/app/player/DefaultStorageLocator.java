/*
 * Locates download storage on primary external storage, under the app's own data download
 * subfolder, and offers that one directory as both the default and the only choice. findDirectory
 * maps a file path back to its containing storage directory by walking up its parents. Every path
 * counts as writable, and free space is known only for file-backed storage.
 */
package app.player;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;

public class DefaultStorageLocator implements StorageLocator {
    /**
     * Built lazily from the first context's package name and reused afterwards.
     */
    @Nullable
    private String downloadSubPath;

    @Override
    public StorageFile getDefaultDirectory(Context context) {
        String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();

        return StorageFile.fromFile(new File(externalDir), getDownloadSubPath(context));
    }

    @NonNull
    private String getDownloadSubPath(Context context) {
        if (downloadSubPath == null) {
            downloadSubPath = "Android/data/" + context.getPackageName() + "/download";
        }

        return downloadSubPath;
    }


    @Override
    public StorageFile[] getDirectories(Context context) {
        return new StorageFile[]{getDefaultDirectory(context)};
    }

    @Override
    @Nullable
    public StorageFile findDirectory(Context context, String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }

        File file = new File(localPath);
        if (!file.isDirectory()) {
            // A file path starts the walk at its parent directory.
            file = file.getParentFile();
        }

        // walk up until the download sub path is reached
        while (true) {
            // The walk stops at the first directory whose absolute path ends with the subpath, or
            // when it passes the root (null is returned), or at a path that is not an existing
            // directory, which is returned as is; e.g. .../Android/data/<pkg>/download/1/2/x.mp4
            // stops at .../download.
            if (file != null && file.isDirectory()) {
                String dir = file.getAbsolutePath();
                if (dir.endsWith(getDownloadSubPath(context))) {
                    break;
                }
                file = file.getParentFile();
                continue;
            }

            break;
        }

        return file == null ? null : StorageFile.fromFile(file);
    }

    @Override
    public boolean isPathWritable(Context context, String localPath) {
        return true;
    }

    @Override
    public long getFreeSpace2(Context context, StorageFile storageFile) {
        // Only FileVideoFile storage reports real free space; any other kind reports 0.
        if (storageFile instanceof FileVideoFile) {
            return ((FileVideoFile)storageFile).getFile().getFreeSpace();
        }

        return 0;
    }

}
