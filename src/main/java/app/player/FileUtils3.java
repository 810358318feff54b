/*
 * Builds and checks the external-storage paths that the env reader and writer use. A candidate
 * path puts a file either in a directory named after a key at the storage root, or in a Documents
 * subdirectory named after that key's hashCode. The shared path sits directly in Documents. Path
 * builders create missing parent directories and swallow exceptions, so callers get null instead
 * of an error.
 */
package app.player;

import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.biliid.utils.BiliIdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

class FileUtils3 {
    private static final boolean debug = BiliIdManager.requireInstance().isDebug();

    /**
     * Each path is deleted on its own. A failure on one is logged in debug mode and the remaining
     * paths are still tried.
     */
    public static void deleteFiles(@Nullable List<String> filePaths) {
        if (filePaths == null) {
            return;
        }
        for (String path : filePaths) {
            try {
                new File(path).delete();
            } catch (Exception e) {
                if (debug) {
                    BLog.e("biliid.fileutils", "Error delete path " + path + " with " + e.getMessage());
                }
            }
        }
    }

    public static boolean fileExists(@NonNull String filePath) {
        boolean result = false;
        try {
            result = new File(filePath).exists();
        } catch (Exception ignore) {
        }
        return result;
    }

    @Nullable
    public static List<String> getCandidatePaths(@NonNull String dirName, @NonNull String fileName) {
        List<String> paths = null;
        try {
            if (isStorageMounted()) {
                // Only hand out the list once both paths were built.
                List<String> candidates = new ArrayList<>();
                candidates.add(getExternalRootPath(dirName, fileName));
                candidates.add(getHashedDirPath(dirName, fileName));
                paths = candidates;
            }
        } catch (Exception ignore) {
        }
        return paths;
    }

    @Nullable
    public static String getDocumentsPath(@NonNull String fileName) {
        String path = null;
        try {
            if (isStorageMounted()) {
                path = joinPath(getDocumentsDir(), fileName);

            }
        } catch (Exception ignore) {
        }
        return path;
    }

    @Nullable
    private static String getHashedDirPath(@NonNull String dirName, @NonNull String fileName) {
        File root = getDocumentsDir();
        // The directory name is the decimal String.hashCode of the key. For example, "a" hashes to
        // 97, giving Documents/97/fileName. Different keys can hash to the same directory.
        return joinPath(new File(root, String.valueOf(dirName.hashCode())), fileName);
    }

    @Nullable
    private static String getExternalRootPath(@NonNull String dirName, @NonNull String fileName) {
        // Resolves to the storage root, then the key as a directory, then the file name.
        return joinPath(new File(Environment.getExternalStorageDirectory() + File.separator + dirName), fileName);
    }

    @Nullable
    private static String joinPath(@Nullable File parent, @NonNull String child) {
        if (parent == null) {
            return null;
        }
        // Directories are created as a side effect, so even lookups made only for reading can
        // create empty folders. The result is null if creation fails.
        if (!parent.exists() && !parent.mkdirs()) {
            return null;
        }
        return parent.getAbsolutePath() + File.separator + child;
    }

    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File getDocumentsDir() {
        // Before KitKat, DIRECTORY_DOCUMENTS is not available, so the Documents path is built by
        // hand under the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        } else {
            return new File(Environment.getExternalStorageDirectory() + "/Documents");
        }
    }
}
