/*
 * Finds a stored env by trying sources in a fixed priority order and stopping at the first hit.
 * The order is: legacy combined files, then this app's separate public and private files (merged),
 * then the shared Documents file, then public files kept under other package names from
 * BiliIdManager's package list. Each attempt goes through readFile, which opens the path with
 * AtomicFile and decodes it through EnvDecoder. Any failure there yields null, so the next source
 * is tried. Logging happens only when the manager reports debug mode.
 */
package app.player;

import android.support.annotation.NonNull;
import android.util.AtomicFile;
import android.support.annotation.Nullable;

import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.biliid.internal.storage.external.PersistEnv;
import com.bilibili.lib.biliid.utils.BiliIdManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import tv.danmaku.android.log.BLog;

public class EnvReader {
    /**
     * Evaluated once at class load, so a BiliIdManager instance must already exist before this
     * class is first touched.
     */
    private static final boolean debug = BiliIdManager.requireInstance().isDebug();

    @Nullable
    public static PersistEnv readEnv(@NonNull String legacyDir, @NonNull String dirName, @NonNull String fileName) {
        String appKey = BiliIdManager.requireInstance().getAppKey();
        PersistEnv persistEnv;

        // Order matters here. A legacy file still on disk wins over the newer split files, and
        // EnvWriter deletes legacy files for that reason.
        persistEnv = readLegacyEnv(appKey, legacyDir);
        if (persistEnv == null) {

            persistEnv = readCurrentEnv(appKey, dirName, fileName);
            if (persistEnv == null) {

                persistEnv = readCommonEnv(dirName);
                if (persistEnv == null) {

                    persistEnv = readRelativesEnv(appKey, dirName);
                }

            }

        }

        return persistEnv;
    }

    @Nullable
    private static PersistEnv readLegacyEnv(@NonNull String appKey, @NonNull String dirName) {
        // The arguments go to getCandidatePaths(dirName, fileName) as (appKey, dirName). The app
        // key therefore names the directory, and the given name is the file inside it. A null list
        // means storage is not mounted or path building threw.
        List<String> paths = FileUtils3.getCandidatePaths(appKey, dirName);
        PersistEnv legacyEnv = null;
        if (paths != null) {
            for (String next : paths) {
                legacyEnv = readLegacyFile(next);
                if (legacyEnv != null) {
                    if (debug) {
                        BLog.v("biliid.reader", "Read env from legacy path " + next);
                    }
                    break;
                }
            }
        } else {
            return null;
        }
        return legacyEnv;
    }

    @Nullable
    private static PersistEnv readCurrentEnv(@NonNull String appKey, @NonNull String dirName, @NonNull String fileName) {
        // The public and private halves are searched independently, each in its own candidate
        // list, and each search stops at its first decodable path. mergeEnv then returns whichever
        // half exists, their combination, or null.
        PersistEnv publicEnv = null;
        PersistEnv privateEnv = null;
        List<String> paths = FileUtils3.getCandidatePaths(appKey, dirName);
        if (paths != null) {
            for (String next : paths) {
                publicEnv = readPublicFile(next);
                if (publicEnv != null) {
                    if (debug) {
                        BLog.v("biliid.reader", "Read public env from current public path " + next);
                    }
                    break;
                }
            }
        }
        paths = FileUtils3.getCandidatePaths(appKey, fileName);
        if (paths != null) {
            for (String next : paths) {
                privateEnv = readPrivateFile(next);
                if (privateEnv != null) {
                    if (debug) {
                        BLog.v("biliid.reader", "Read private env from current private path " + next);
                    }
                    break;
                }
            }
        }
        return EnvFormat.mergeEnv(publicEnv, privateEnv);
    }

    @Nullable
    public static PersistEnv readCommonEnv(@NonNull String dirName) {
        PersistEnv env = null;
        // The Documents path carries no app-key directory, so every app using the same name reads
        // the same file. Only public fields are read from it.
        String commonPath = FileUtils3.getDocumentsPath(dirName);
        if (commonPath != null) {
            env = readPublicFile(commonPath);
            if (env != null) {
                if (debug) {
                    BLog.v("biliid.reader", "Read public env from common path " + commonPath);
                }
            }
        }
        return env;
    }

    @Nullable
    private static PersistEnv readRelativesEnv(@NonNull String appKey, @NonNull String dirName) {
        PersistEnv env = null;
        // For each other package, its candidate paths are tried in order, and the first decodable
        // public file is returned at once. fts and fiv are not read from these files.
        List<String> relativeApps = getRelativeAppPaths(appKey);
        for (String relativeApp : relativeApps) {
            List<String> paths = FileUtils3.getCandidatePaths(relativeApp, dirName);
            if (paths != null) {
                for (String next : paths) {
                    env = readPublicFile(next);
                    if (env != null) {
                        if (debug) {
                            BLog.v("biliid.reader", "Read public env from relatives path " + next);
                        }
                        return env;
                    }
                }
            }
        }
        return env;
    }

    @NonNull
    private static List<String> getRelativeAppPaths(@NonNull String appKey) {
        List<String> relatives;
        // The package list is expected to be a JSON array of strings. List.remove(Object) drops
        // only the first occurrence of the current app key. Any parse failure ends in an empty
        // list, so readRelativesEnv then finds nothing.
        String packages = BiliIdManager.requireInstance().getPackageList();
        try {
            relatives = new ArrayList<>();
            JSONArray array = new JSONArray(packages);
            for (int i = 0; i < array.length(); i++) {
                relatives.add(array.getString(i));
            }
            relatives.remove(appKey);
        } catch (Exception e) {
            BLog.e("biliid.reader", e.getCause());
            relatives = new ArrayList<>();
        }
        return relatives;
    }

    @Nullable
    private static PersistEnv readLegacyFile(@NonNull String path) {
        return readFile(path, EnvFormat.TYPE_LEGACY);
    }

    @Nullable
    private static PersistEnv readPublicFile(@NonNull String path) {
        return readFile(path, EnvFormat.TYPE_PUBLIC);
    }

    @Nullable
    private static PersistEnv readPrivateFile(@NonNull String path) {
        return readFile(path, EnvFormat.TYPE_PRIVATE);
    }

    @Nullable
    private static PersistEnv readFile(@NonNull String path, int type) {
        // stream starts out null so that the finally block can close whatever openRead managed to
        // return.
        FileInputStream stream = null;
        PersistEnv env = null;
        try {
            stream = new AtomicFile(new File(path)).openRead();
            env = EnvDecoder.decode(IoUtils.readBytes(stream), type);
        } catch (Exception e) {
            if (debug) {
                BLog.vfmt("biliid.reader", "Error read from path %s with %s.", path, e.getMessage());
            }
        } finally {
            IoUtils.closeQuietly(stream);
        }
        return env;
    }
}
