/*
 * Helpers that hash a package's signing certificate and resolve an app-specific external storage
 * directory.
 */
package app.player;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

import tv.danmaku.android.util.LegacyLogger;

public class GameFileUtils {
    public static String getApkMd5(PackageInfo packageInfo){
        String apkMd5 = null;
        // Only the first signature is hashed; null info, a null array or an empty array yields
        // null.
        if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length != 0) {
            apkMd5 = Md5Utils.getMd5(packageInfo.signatures[0].toByteArray());
            LegacyLogger.error("GameDownloadUtils", "apk md5 = " + apkMd5);
        }
        return apkMd5;
    }

    public static String getExternalDir(Context context, String type) {
        // Null means external storage is unavailable. Otherwise the directory is created if
        // absent, ignoring the mkdirs result, and its absolute path is returned.
        File file = context.getExternalFilesDir(type);
        if (file == null) {
            return null;
        } else {
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.getAbsolutePath();
        }
    }
}
