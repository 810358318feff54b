/*
 * Manages the app's private hotfix files: a "bilitinker" directory nested by app version name and
 * then patch version, a reader for Tinker's pending patch version, and a one-shot store for
 * fast-crash data kept as JSON. Each path getter creates missing directories on the way down, so
 * the parent of every returned path exists.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.commons.io.FileIo;
import com.bilibili.lib.foundation.Foundation;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PatchFileStore {

    private static File getTinkerDir(Context context) {
        File dir = context.getDir("bilitinker", Context.MODE_PRIVATE);
        ensureDirectory(dir);
        return dir;
    }

    /**
     * Keyed by the running app's version name, so files from another app version sit in a sibling
     * directory.
     */
    private static File getAppDir(Context context) {
        String appVer = Foundation.obtain().getAppInfo().getVersionName2();
        File dir = new File(getTinkerDir(context), appVer);
        ensureDirectory(dir);
        return dir;
    }

    public static File getPatchDir(Context context, String currentVersion) {
        File dir = new File(getAppDir(context), currentVersion);
        ensureDirectory(dir);
        // The parent is created here, but the returned "patch" entry itself is not.
        return new File(dir, "patch");
    }

    /**
     * @return new patch version, null if no newer patch
     */
    @Nullable
    public static String getNewPatchVersion(Context context) {
        try {
            String patchDirectory = SharePatchFileUtil.getPatchDirectory(context).getAbsolutePath();
            File patchInfoFile = SharePatchFileUtil.getPatchInfoFile(patchDirectory);
            if (patchInfoFile.exists()) {
                File patchInfoLockFile = SharePatchFileUtil.getPatchInfoLockFile(patchDirectory);
                SharePatchInfo patchInfo = SharePatchInfo.readAndCheckPropertyWithLock(patchInfoFile, patchInfoLockFile);
                // Returns a version only when Tinker's info file names both versions and they
                // differ; old "a" with new "b" gives "b", while equal versions mean nothing new is
                // pending.
                if (patchInfo != null && patchInfo.newVersion != null && patchInfo.oldVersion != null) {
                    if (!patchInfo.oldVersion.equals(patchInfo.newVersion)) {
                        return patchInfo.newVersion;
                    }
                }
            }
        } catch (Exception ignore) {
            ErrorLogger2.report(ignore);
        }
        return null;
    }

    public static void clearTinkerDir(Context context) {
        try {
            File dir = getTinkerDir(context);
            // Deletes each child but keeps the bilitinker directory itself; a null listing or any
            // exception is ignored without reporting.
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    SharePatchFileUtil.deleteDir(file);
                }
            }
        } catch (Exception ignore) {
            // no op
        }
    }

    private static void ensureDirectory(File dir) {
        // A regular file sitting on the path is removed first, since mkdirs cannot create a
        // directory over it.
        if (dir.exists() && !dir.isDirectory()) {
            FileIo.delete(dir);
        }
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
    }

    public static void saveFastCrashInfo(Context context, Map<String, String> fastCrashInfo) {
        if (context == null) {
            return;
        }
        try {
            File file = new File(getTinkerDir(context), "fast_crash_info");
            // Replaces the previous snapshot instead of merging with it; a write failure is
            // reported, not thrown.
            if (file.exists()) {
                FileIo.delete(file);
            }
            FileIo.write(file, (CharSequence) new JSONObject(fastCrashInfo).toString());
        } catch (Exception e) {
            ErrorLogger2.report(e);
        }
    }

    public static Map<String, String> loadFastCrashInfo(Context context) {
        try {
            File file = new File(getTinkerDir(context), "fast_crash_info");
            Map<String, String> result;
            // A missing or unreadable file gives the immutable empty map, unlike the mutable
            // HashMap on the success path.
            if (!file.exists() || !file.canRead()) {
                result = Collections.emptyMap();
            } else {
                result = new HashMap<>();
                String content = FileIo.readToString(file);
                JSONObject json = new JSONObject(content);

                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // optString turns non-string JSON values into their string form.
                    result.put(key, json.optString(key));
                }
                // Deleted only after a successful parse, so each snapshot is returned once and a
                // second load finds nothing; a parse failure leaves the file in place.
                FileIo.delete(file);
            }
            return result;
        } catch (Exception e) {
            ErrorLogger2.report(e);
        }
        return Collections.emptyMap();
    }

}
