package app.player;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;

import com.bilibili.adcommon.apkdownload.bean.ADBlockInfo;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.exception.ADDownloadException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.update.UpdateApkHelper;

/**
 * Helpers of the ad's app links and apk downloads (the download engine's files, network, storage
 * and installed packages).
 */
public class IntentResolver {
    /** The space a download leaves free beside the file, 150 MB. */
    private static final long RESERVED_SPACE = 150L * 1024 * 1024;

    private static long lastClickTime;

    /** Whether an installed activity answers the intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return context != null && intent != null
                && !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Opens a link in the app that answers it; false when none does. */
    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!canHandleIntent(context, intent)) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts an installed app by its package; false when it is not installed or can't start. */
    public static boolean launchApp(Context context, String packageName, String name) {
        if (context == null || packageName == null || !isInstalled(context, packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            BLog.w("IntentResolver", "can't launch " + name);
            return false;
        }
    }

    /** Starts the system installer on a downloaded apk. */
    public static void installQuietly(Context context, ADDownloadInfo info) {
        if (context == null || info == null || info.finalFilePath == null) {
            return;
        }
        try {
            UpdateApkHelper.installApk(context, new File(info.finalFilePath));
        } catch (Exception e) {
            BLog.w("IntentResolver", "can't install " + info.finalFilePath, e);
        }
    }

    public static boolean isInstalled(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** -1 when installed nowhere. */
    public static int getInstalledVersionCode(Context context, String pkgName) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    public static PackageInfo getArchivePackageInfo(Context context, String archivePath) {
        if (context == null || TextUtils.isEmpty(archivePath)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageArchiveInfo(archivePath, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The app's external files folder of this type, made if missing; null without external storage. */
    public static String getExternalFilesDirPath(Context context, String type) {
        try {
            File dir = context.getExternalFilesDir(type);
            if (dir != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                return dir.getAbsolutePath();
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(30);
            for (ActivityManager.RunningServiceInfo service : services) {
                if (TextUtils.equals(service.service.getClassName(), serviceName)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /** The active network's ConnectivityManager type (0 mobile, 1 Wi-Fi), -1 without one. */
    public static int getNetworkType(Context context) {
        if (context != null) {
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    return info.getType();
                }
            } catch (Throwable ignored) {
            }
        }
        return -1;
    }

    public static void checkNetworkConnected(ConnectivityManager connectivity) throws ADDownloadException.NoConnection {
        NetworkInfo info = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            throw new ADDownloadException.NoConnection("no active connected network");
        }
    }

    /** Storage mounted, with room for the rest of this block beside what the other downloads still need. */
    public static void checkStorage(long blockLeft, long othersLeft) throws ADDownloadException.InvalidStorage, ADDownloadException.InvalidStorageSpace {
        if (isStorageUnavailable(null)) {
            throw new ADDownloadException.InvalidStorage("storage not mounted");
        }
        if (!hasEnoughSpace(blockLeft, othersLeft)) {
            throw new ADDownloadException.InvalidStorageSpace("not enough space");
        }
    }

    /** Not mounted, or (given an info) no file path for it. */
    public static boolean isStorageUnavailable(ADDownloadInfo info) {
        boolean hasPath = info == null || info.finalFilePath != null;
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !hasPath;
    }

    /** More free than the file, the active downloads and the reserved space together. */
    public static boolean hasEnoughSpace(long fileSize, long activeSize) {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            return stat.getAvailableBytes() > fileSize + activeSize + RESERVED_SPACE;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Name, package, url and size known: the download needs no probe first. */
    public static boolean isInfoComplete(ADDownloadInfo info) {
        return info != null && !TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(info.pkgName)
                && !TextUtils.isEmpty(info.url) && info.totalLength > 0;
    }

    /** A click within 700 ms of the last one that passed. */
    public static boolean isTooFrequent() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 700) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** The request's own fields (what to download and for which ad) onto the stored download. */
    public static void copyDownloadInfo(ADDownloadInfo origin, ADDownloadInfo info) {
        if (origin == null || info == null || TextUtils.isEmpty(info.pkgName)) {
            return;
        }
        info.name = origin.name;
        info.icon = origin.icon;
        info.pkgName = origin.pkgName;
        info.url = origin.url;
        info.md5 = origin.md5;
        info.sign = origin.sign;
        info.totalLength = origin.totalLength;
        info.adcb = origin.adcb;
        info.type = origin.type;
    }

    public static void sendMessage(Handler handler, int what, int arg1, String url) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = url;
        handler.sendMessage(msg);
    }

    public static void ensureFileExists(File file) throws IOException {
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            file.createNewFile();
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.isFile() && !file.delete()) {
                BLog.w("IntentResolver", "delete failed " + path);
            }
        }
    }

    public static void deleteFileAsync(final String path) {
        if (path != null) {
            bolts.Task.callInBackground(() -> {
                deleteFile(path);
                return null;
            });
        }
    }

    /** The block files and the apk of a download. */
    public static void deleteDownloadFiles(ADDownloadInfo info) {
        if (info == null) {
            return;
        }
        if (info.adBlockInfos != null) {
            for (ADBlockInfo block : info.adBlockInfos) {
                if (block != null) {
                    deleteFile(block.blockPath);
                }
            }
        }
        deleteFile(info.finalFilePath);
    }

    public static void deleteDownloadFilesAsync(final ADDownloadInfo info) {
        if (info != null) {
            bolts.Task.callInBackground(() -> {
                deleteDownloadFiles(info);
                return null;
            });
        }
    }

    public static void closeStream(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void releaseLock(FileLock lock) {
        if (lock != null) {
            try {
                lock.release();
            } catch (Exception ignored) {
            }
        }
    }
}
