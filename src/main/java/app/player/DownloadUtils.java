/*
 * Static helpers for the game download flow. Precondition checks throw typed DownloadException
 * subclasses when there is no network, no mounted storage, or not enough free space. Other helpers
 * query installed packages and APK archives, launch a game by package name, and delete block and
 * final APK files either inline or on background tasks. Smaller helpers hash an APK's signature,
 * close streams and file locks quietly, merge download records and build display names. The only
 * shared state is the timestamp used to throttle repeated clicks.
 */
package app.player;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.game.service.bean.BlockInfo;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.game.service.exception.DownloadException;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.umeng.UmengEventReporter;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileLock;
import java.util.List;

import tv.danmaku.android.util.LegacyLogger;

public class DownloadUtils {
    /**
     * Time of the last accepted click, shared by every caller of isRapidClick.
     */
    private static long lastClickTime = 0;

    /**
     * A click within 700 ms of the last accepted one returns true and does not move the timestamp.
     * For example, clicks at 0, 500 and 800 ms give false, true, false, because 800 is measured
     * from 0. The first click in a process is always accepted, since the start value is 0.
     */
    public static boolean isRapidClick() {
        long timeInMills = System.currentTimeMillis();
        if (timeInMills - lastClickTime < 700) {
            return true;
        } else {
            lastClickTime = timeInMills;
        }
        return false;
    }

    public static boolean openGame(Context context, @NonNull DownloadInfo downloadInfo) {
        // The "open" event is reported before launching, so it is sent even when the launch then
        // fails.
        DownloadReporter.report(downloadInfo.pageId, downloadInfo.btnId, String.valueOf(downloadInfo.sourceFrom),
                downloadInfo.curHost, String.valueOf(downloadInfo.gameId),
                "open", "", "", downloadInfo.bGameFrom);
        return launchApp(context, downloadInfo.pkgName, downloadInfo.name);
    }

    /**
     * launch the apk via pkgName
     */
    public static boolean launchApp(Context context, String packageName, String name) {
        // Returns false when the package name is null, the package is not installed, or
        // startActivity throws. That includes the case where the package has no launch intent and
        // null is passed to startActivity.
        boolean isLauched = false;
        if (packageName != null) {
            //check app is installed
            PackageInfo packageInfo = DownloadUtils.getPackageInfo(context, packageName);
            if (packageInfo == null) {
                return isLauched;
            }

            // Analytics events are sent only after the package is confirmed installed, but before
            // the launch is attempted.
            UmengEventReporter.reportEvent(context, "game_open", name);

            InfoEyesManager.reportDeprecatedStatic("game_open", new String[]{"src", name});

            try {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
                isLauched = true;
            } catch (Exception e) {
                //No such pkg
            }
        }
        return isLauched;
    }

    /**
     * get packageInfo by package name
     *
     * @param pkgName apk pkgName
     */
    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        // Returns null for an empty name, a null context or a package that is not installed. It is
        // fetched with flags 0, so signatures are not filled in.
        if (!TextUtils.isEmpty(pkgName) && context != null) {
            PackageManager pkgManager = context.getPackageManager();
            try {
                return pkgManager.getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        }
        return null;
    }

    /**
     * get packageInfo from apk file
     *
     * @param context     Context
     * @param archivePath apk file path
     */
    public static PackageInfo getArchivePackageInfo(Context context, String archivePath) {
        if (!TextUtils.isEmpty(archivePath) && context != null) {
            PackageManager pkgManager = context.getPackageManager();
            try {
                // getPackageArchiveInfo returns null for a file it cannot parse. Any other
                // exception also gives null.
                return pkgManager.getPackageArchiveInfo(archivePath, 0);
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    public static boolean isOtherPackageInstalled(Context context, String pkgName) {
        // The context must be non-null whenever pkgName is non-null, because the app's own package
        // name is read first. The app itself never counts as another package.
        if (pkgName != null && !pkgName.equals(context.getPackageName())
                && DownloadUtils.getPackageInfo(context, pkgName) != null) {
            return true;
        }
        return false;
    }

    /**
     * get version code from install package
     *
     * @param context Context
     * @param pkgName package name of the apk
     */
    public static int getInstalledVersionCode(Context context, String pkgName) {
        final PackageInfo pkgInfo = getPackageInfo(context, pkgName);
        // -1 marks a package that is missing or cannot be read. The archive variant below uses the
        // same value for a file that cannot be parsed.
        return pkgInfo == null ? Integer.valueOf(-1) : pkgInfo.versionCode;
    }

    public static int getArchiveVersionCode(Context context, String path) {
        final PackageInfo pkgInfo = getArchivePackageInfo(context, path);
        return pkgInfo == null ? Integer.valueOf(-1) : pkgInfo.versionCode;
    }

    /**
     * get external files directory by type
     */
    public static String getExternalFilesDirPath(Context context, String type) {
        try {
            File filesDir = context.getExternalFilesDir(type);
            if (filesDir != null) {
                // The result of mkdirs is not checked, so a path is returned even if the directory
                // could not be created. null comes back only when there is no external files dir
                // or a call throws.
                if (!filesDir.exists()) {
                    filesDir.mkdirs();
                }
                return filesDir.getAbsolutePath();
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * 获取数据网络类型
     */
    public static int getActiveNetworkType(Context context) {
        if (context != null) {
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    // The value is a ConnectivityManager TYPE_* constant. -1 means no context, no
                    // available active network, or an error.
                    return activeNetworkInfo.getType();
                }
            } catch (Throwable ignored) {
            }
        }
        return -1;
    }

    public static void assertNetworkConnected(Context context) throws DownloadException.NoConnection {
        // With a null context the application from BiliContext is used instead. The two booleans
        // in the message record whether that context or the network info was null.
        Context ctx = context != null ? context.getApplicationContext() : BiliContext.getApplication();
        NetworkInfo activeNetwork = NetworkUtils2.getActiveNetworkInfo(ctx);

        if (!NetworkUtils2.isConnected(activeNetwork)) {
            throw new DownloadException.NoConnection("Can not find out any active connected network "
                    + (ctx == null) + " " + (activeNetwork == null));
        }
    }

    public static void assertNetworkConnected() throws DownloadException.NoConnection {
        assertNetworkConnected(BiliContext.getApplication());
    }

    public static boolean isStorageUnavailable(DownloadInfo downloadInfo) {
        // With a null downloadInfo only the mount state counts. With a record, a null
        // finalFilePath also makes storage count as unavailable.
        boolean isSDPathExist = downloadInfo == null || downloadInfo.finalFilePath != null;
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isSDPathExist;
    }

    public static void assertStorageMounted() throws DownloadException.InvalidStorage {
        if (DownloadUtils.isStorageUnavailable(null)) {
            throw new DownloadException.InvalidStorage("SD card not mounted !");
        }
    }

    public static boolean hasEnoughSpace(long fileSize, long activeSize) {
        //默认反馈需要能容纳150M的空间
        boolean hasEnough = false;
        try {
            // Requires strictly more than fileSize plus activeSize plus a 150 MiB margin
            // (157,286,400 bytes). For example, 100 MiB plus 50 MiB needs more than 300 MiB free.
            // Any error reading free space reports false.
            hasEnough = (getAvailableStorageBytes() > fileSize + activeSize + 150 * 1024 * 1024);
        } catch (Throwable ignore) {
        }
        return hasEnough;
    }

    public static long getAvailableStorageBytes() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize;
        long availableBlocks;
        // Before API 18 StatFs only offers block counts, so the byte total is blocks times block
        // size. Both branches measure the external storage root, not a per-app directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            long availableBytes = stat.getAvailableBytes();
            return availableBytes;
        }
    }

    public static void assertEnoughSpace(long blockSize, long downloadedSize) throws DownloadException.InvalidStorageSpace {
        if (!hasEnoughSpace(blockSize, downloadedSize)) {
            throw new DownloadException.InvalidStorageSpace("SD card have not enough space!");
        }
    }

    public static void assertStorageForSize(long fileSize, long activeSize) throws DownloadException.InvalidStorageSpace, DownloadException.InvalidStorage {
        // The mount check runs first, so unmounted storage is reported as InvalidStorage rather
        // than as a lack of space.
        assertStorageMounted();
        assertEnoughSpace(fileSize, activeSize);
    }

    /**
     * The file needs a parent path, or getParentFile returns null. The results of mkdirs and
     * createNewFile are ignored, though createNewFile can still throw IOException.
     */
    public static void createFileWithParents(File file) throws IOException {
        if (!file.exists()) {
            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            file.createNewFile();
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            LegacyLogger.debug("DownloadUtils", "delete " + path);
            // Only regular files are deleted; directories are skipped. A failed delete is retried
            // once through the absolute path, and a second failure is only logged.
            if (file.isFile() && file.exists()) {
                if (!file.delete()) {
                    if (!file.getAbsoluteFile().delete()) {
                        LegacyLogger.warn("DownloadUtils", "delete failed " + path);
                    }
                }
            }
        }
    }

    public static void deleteFileAsync(final String path) {
        if (path != null) {
            // The bolts task's result and any exception are not observed, so a caller cannot wait
            // for the deletion or learn that it failed.
            bolts.Task.callInBackground(() -> {
                deleteFile(path);
                return null;
            });
        }
    }

    public static void deleteDownloadFiles(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            if (downloadInfo.blockInfos != null) {
                for (BlockInfo blockInfo : downloadInfo.blockInfos) {
                    if (blockInfo.blockPath != null) {
                        deleteFile(blockInfo.blockPath);
                    }
                }
            }
            if (downloadInfo.finalFilePath != null) {
                deleteFile(downloadInfo.finalFilePath);
                // The companion file is found by replacing every ".apk" in the path, so "/d/x.apk"
                // also removes "/d/x.bili.td". A path without ".apk" maps to itself, and the
                // second delete simply finds nothing.
                deleteFile(downloadInfo.finalFilePath.replace(".apk", ".bili.td"));
            }
        }
    }

    /**
     * Only the first block file is removed, together with the final APK and its companion file;
     * any other blocks stay on disk.
     */
    public static void deleteDownloadFilesFirstBlock(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            if (downloadInfo.blockInfos != null && !downloadInfo.blockInfos.isEmpty()) {
                deleteFile(downloadInfo.blockInfos.get(0).blockPath);
            }
            if (downloadInfo.finalFilePath != null) {
                deleteFile(downloadInfo.finalFilePath);
                deleteFile(downloadInfo.finalFilePath.replace(".apk", ".bili.td"));
            }
        }
    }

    public static void deleteDownloadFilesAsync(final DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            if (downloadInfo.blockInfos != null) {
                for (BlockInfo blockInfo : downloadInfo.blockInfos) {
                    // Unlike deleteDownloadFiles, null entries in blockInfos are skipped. Each
                    // file is deleted on its own background task, in no guaranteed order.
                    if (blockInfo != null && blockInfo.blockPath != null) {
                        deleteFileAsync(blockInfo.blockPath);
                    }
                }
            }
            if (downloadInfo.finalFilePath != null) {
                deleteFileAsync(downloadInfo.finalFilePath);
                deleteFileAsync(downloadInfo.finalFilePath.replace(".apk", ".bili.td"));
            }
        }
    }

    /**
     * 判断服务是否活着
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        try {
            // At most 30 running services are checked, matched by full class name. From Android O
            // getRunningServices only reports the caller's own services, and any error counts as
            // not running.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> servicesList = am.getRunningServices(30);
            if (servicesList.size() <= 0) {
                return false;
            }
            for (int i = 0; i < servicesList.size(); i++) {
                if (TextUtils.equals(servicesList.get(i).service.getClassName(), serviceName)) {
                    return true;
                }
            }
        } catch (Throwable ignore) {
            LegacyLogger.debug("DownloadUtils", "isServiceRunning  " + ignore.getMessage());
        }
        return false;
    }

    /**
     * get md5 of the apk's first signature
     *
     * @param packageInfo package info holding the signatures
     */
    public static String getApkMd5(PackageInfo packageInfo) {
        // The PackageInfo must have been fetched with signatures. The infos from getPackageInfo in
        // this class use flags 0 and carry none.
        if (packageInfo == null) {
            return null;
        }
        final String md5 = Md5Util2.md5OfBytes(packageInfo.signatures[0].toByteArray());
        LegacyLogger.error("DownloadUtils","apk md5 = " + md5);
        return md5;
    }

    public static void closeQuietly(InputStream ins) {
        // The cast selects the Closeable overload; without it this call would resolve to itself
        // and recurse.
        closeQuietly((Closeable) ins);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static void releaseFileLock(FileLock fileLock) {
        if (fileLock == null) {
            return;
        }
        try {
            fileLock.release();
        } catch (Exception ignored) {
        }
    }

    public static void sendHandlerMessage(Handler handler, int what, int arg1, String errMsg) {
        // The Message comes from the shared pool and the handler must be non-null. errMsg travels
        // in obj, and arg1 and what carry the caller's codes.
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = errMsg;
        handler.sendMessage(msg);
    }

    public static void copyDownloadInfo(DownloadInfo origin, DownloadInfo downloadInfo) {
        if (origin == null || downloadInfo == null) {
            return;
        }
        // Fields are copied only when the target already has a package name. The copy then
        // overwrites that package name with the origin's and marks the target with type 11.
        if (!TextUtils.isEmpty(downloadInfo.pkgName)) {
            downloadInfo.name = origin.name;
            downloadInfo.expandedName = origin.expandedName;
            downloadInfo.pkgName = origin.pkgName;
            downloadInfo.urls = origin.urls;
            downloadInfo.totalLength = origin.totalLength;
            downloadInfo.sign = origin.sign;
            downloadInfo.type = 11;
        }
    }

    public static String getFullName(DownloadInfo downloadInfo) {
        if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.name)) {
            if (!TextUtils.isEmpty(downloadInfo.expandedName)) {
                // The two parts are joined with no separator. Without a name the result is "",
                // even if an expanded name is set.
                return downloadInfo.name + downloadInfo.expandedName;
            } else {
                return downloadInfo.name;
            }

        }
        return "";
    }
}
