/*
 * Writes an env to the locations EnvReader checks, except those of related apps. writeEnv first
 * deletes the legacy combined files. It then writes the public and private halves to each of this
 * app's candidate paths, and finally seeds the shared Documents file if it is absent. Every file
 * is written through AtomicFile, so a failed write is rolled back instead of leaving a partial
 * file.
 */
package app.player;

import android.support.annotation.NonNull;
import android.util.AtomicFile;

import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.biliid.internal.storage.external.PersistEnv;
import com.bilibili.lib.biliid.utils.BiliIdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class EnvWriter {

    /**
     * Read at class load, so a BiliIdManager instance must exist before this class is first used.
     */
    private static final boolean debug = BiliIdManager.requireInstance().isDebug();

    public static void writeEnv(@NonNull PersistEnv env, @NonNull String legacyDir, @NonNull String dirName, @NonNull String fileName) {
        String appKey = BiliIdManager.requireInstance().getAppKey();
        // Deletion must come first. EnvReader prefers legacy files, so a leftover one would be
        // read back instead of the data written next.
        deleteEnvFiles(appKey, legacyDir);
        writeToPaths(env, appKey, dirName, fileName);
        writeCommonEnv(env, dirName);
    }

    private static void deleteEnvFiles(@NonNull String appKey, @NonNull String dirName) {
        FileUtils3.deleteFiles(FileUtils3.getCandidatePaths(appKey, dirName));
    }

    /**
     * The halves go to separate files in every candidate location, not just the first. Either
     * location can then serve a later read.
     */
    private static void writeToPaths(@NonNull PersistEnv env, @NonNull String appKey, @NonNull String dirName, @NonNull String fileName) {
        List<String> paths = FileUtils3.getCandidatePaths(appKey, dirName);
        if (paths != null) {
            for (String next : paths) {
                writePublicFile(env, next);
            }
        }
        paths = FileUtils3.getCandidatePaths(appKey, fileName);
        if (paths != null) {
            for (String next : paths) {
                writePrivateFile(env, next);
            }
        }
    }

    private static void writeCommonEnv(@NonNull PersistEnv env, @NonNull String dirName) {
        String commonPath = FileUtils3.getDocumentsPath(dirName);
        if (commonPath != null) {
            // An existing common file is never overwritten, so whichever app wrote it first keeps
            // its identifiers there.
            if (!FileUtils3.fileExists(commonPath)) {
                // 只写公共信息
                writePublicFile(env, commonPath);
            }
        }
    }

    private static void writePublicFile(@NonNull PersistEnv env, @NonNull String path) {
        writeFile(env, path, EnvFormat.TYPE_PUBLIC);
    }

    private static void writePrivateFile(@NonNull PersistEnv env, @NonNull String path) {
        writeFile(env, path, EnvFormat.TYPE_PRIVATE);
    }

    private static void writeFile(@NonNull PersistEnv env, @NonNull String path, int type) {
        AtomicFile atomicFile = null;
        FileOutputStream stream = null;
        try {
            atomicFile = new AtomicFile(new File(path));
            stream = atomicFile.startWrite();
            IoUtils.writeBytes(EnvEncoder.encode(env, type), stream);
            atomicFile.finishWrite(stream);
            if (debug) {
                BLog.v("biliid.writer", "Write persist env to path  " + path);
            }
        } catch (Exception e) {
            // failWrite discards the new output, and AtomicFile restores the earlier file content,
            // if any.
            if (atomicFile != null) {
                atomicFile.failWrite(stream);
            }
            if (debug) {
                BLog.vfmt("biliid.writer", "Error write to path %s with %s.", path, e.getMessage());
            }
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }
}
