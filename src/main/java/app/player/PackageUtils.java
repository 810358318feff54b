/*
 * Reads package and activity metadata from PackageManager and turns failed lookups into fallback
 * values: null, SCREEN_ORIENTATION_UNSPECIFIED, "" or -1. A null or empty package name means the
 * calling app's own package, so the version getters that take only a context describe this app.
 * Both version getters go through getPackageInfo.
 */
package app.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.commons.StringUtils;

import java.io.File;

public class PackageUtils {

    @Nullable
    public static PackageInfo getPackageInfo(@NonNull final Context context,
                                             @Nullable final String packageName,
                                             final int flags) {
        PackageInfo packageInfo = null;
        final PackageManager pm = context.getPackageManager();
        if (pm != null) {
            // Falls back to this app's own package name when none is given.
            final String pn = StringUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
            try {
                // A package that is not installed throws NameNotFoundException, caught below so
                // the method returns null.
                packageInfo = pm.getPackageInfo(pn, flags);
            } catch (PackageManager.NameNotFoundException ignored) {
                // ignoring
            }
        }
        return packageInfo;
    }

    public static PackageInfo getArchivePackageInfo(@NonNull final Context context,
                                             @NonNull final String archiveFilePath,
                                             final int flags) {
        PackageInfo packageInfo = null;
        // Reads an APK file on disk that need not be installed; an empty path or one that is not a
        // regular file gives null without asking PackageManager.
        if (!StringUtils.isEmpty(archiveFilePath)) {
            final File f = new File(archiveFilePath);
            if (f.isFile()) {
                final PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    // getPackageArchiveInfo itself returns null when the file cannot be parsed as
                    // a package.
                    packageInfo = pm.getPackageArchiveInfo(archiveFilePath, flags);
                }
            }
        }
        return packageInfo;
    }

    public static int getScreenOrientation(@NonNull final Context context,
                                           @NonNull final ComponentName componentName) {
        // Default kept when the activity cannot be found, so callers always receive an orientation
        // constant.
        int ret = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            final ActivityInfo info = getActivityInfo(packageManager, componentName, 0);
            if (info != null) {
                // This is the orientation declared for the activity in its manifest.
                ret = info.screenOrientation;
            }
        }
        return ret;
    }

    private static ActivityInfo getActivityInfo(final PackageManager packageManager,
                                         final ComponentName componentName,
                                         final int flags) {
        ActivityInfo ret = null;
        if (packageManager != null) {
            try {
                // An activity that is not declared throws NameNotFoundException and leaves the
                // result null.
                ret = packageManager.getActivityInfo(componentName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                // ignoring
            }
        }
        return ret;
    }

    public static String getVersionName(@NonNull final Context context) {
        return getVersionName(context, null);
    }

    public static String getVersionName(@NonNull final Context context,
                                        @Nullable final String packageName) {
        final PackageInfo packageInfo = getPackageInfo(context, packageName, PackageManager.GET_SIGNATURES);
        // A missing package gives ""; versionName itself can be null when the manifest sets none.
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public static int getVersionCode(@NonNull final Context context) {
        return getVersionCode(context, null);
    }

    public static int getVersionCode(@NonNull final Context context,
                                     @Nullable final String packageName) {
        final PackageInfo packageInfo = getPackageInfo(context, packageName, 0);
        // -1 marks a package that could not be found.
        return packageInfo == null ? -1 : packageInfo.versionCode;
    }
}
