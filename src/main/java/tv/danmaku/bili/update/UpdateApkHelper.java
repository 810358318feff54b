package tv.danmaku.bili.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.bilibili.base.BiliContext;

import java.io.File;

/**
 * The installed apk that a patch applies to, and the hand-over of a downloaded apk to the system's
 * installer.
 */
public final class UpdateApkHelper {
    private UpdateApkHelper() {
    }

    /** A patch needs the installed apk to rebuild the new one from. */
    public static boolean isPatchSupported() {
        File installed = installedApk(BiliContext.getApplication());
        return installed != null && installed.canRead();
    }

    static File installedApk(Context context) {
        String path = context.getApplicationInfo().sourceDir;
        return path == null ? null : new File(path);
    }

    public static void installApk(Context context, File apk) {
        if (apk == null || !apk.isFile()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
