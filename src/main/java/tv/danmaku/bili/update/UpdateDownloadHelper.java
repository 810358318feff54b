package tv.danmaku.bili.update;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.HttpClientHolder;
import app.player.Md5Util2;
import app.player.NetworkUtils5;
import app.player.ToastHelper;
import app.player.ZipPatchMerger;

import bolts.Task;

import com.bilibili.commons.io.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.R;

/**
 * Downloads a newer build: its apk, or its patch rebuilt with the installed apk into the apk, into
 * the cache, checked against the build's hash. A download the user asked for is handed to the
 * installer; a silent one is kept in the build's {@code apkPath} for the install prompt.
 */
public final class UpdateDownloadHelper {
    private static final String TAG = "update.download";

    private UpdateDownloadHelper() {
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkUtils5.isWifi(context);
    }

    public static void startDownload(Activity activity, final BiliUpdateVerInfo info, final boolean silent, boolean background) {
        final Context context = activity.getApplicationContext();
        if (!silent) {
            ToastHelper.showShort(context, context.getString(R.string.update_downloading));
        }
        Task.callInBackground(() -> download(context, info)).continueWith(task -> {
            if (task.isFaulted()) {
                BLog.w(TAG, "update download failed: " + task.getError());
                if (!silent) {
                    ToastHelper.showShort(context, context.getString(R.string.update_download_failed));
                }
            } else {
                info.apkPath = task.getResult();
                if (!silent) {
                    UpdateApkHelper.installApk(context, info.apkPath);
                }
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @WorkerThread
    static File download(Context context, BiliUpdateVerInfo info) throws Exception {
        File dir = new File(context.getCacheDir(), "update");
        dir.mkdirs();
        File apk = new File(dir, info.build + ".apk");
        if (apk.isFile() && matches(apk, info.md5)) {
            return apk;
        }
        boolean patch = info.policy == BiliUpdateVerInfo.UPDATE_POLICY_INTERNAL && UpdateApkHelper.isPatchSupported() && info.patch != null;
        String url = patch ? info.patch.url : info.url;
        if (!isWifiConnected(context) && FreeDataKt.isFreeDataActive(context)) {
            String freeUrl = FreeDataKt.getFreeDataUrl(context, url);
            url = TextUtils.isEmpty(freeUrl) ? url : freeUrl;
        }
        File target = patch ? new File(dir, info.build + ".patch") : apk;
        fetch(url, target);
        if (patch) {
            int result = ZipPatchMerger.merge(UpdateApkHelper.installedApk(context), apk, target);
            target.delete();
            if (result != 0) {
                throw new UpdateError("patch failed", result);
            }
        }
        if (!matches(apk, info.md5)) {
            apk.delete();
            throw new UpdateError("hash mismatch", 1);
        }
        return apk;
    }

    private static boolean matches(File apk, String md5) {
        return TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(Md5Util2.md5OfFile(apk));
    }

    private static void fetch(String url, File target) throws Exception {
        Response response = HttpClientHolder.getInstance().getClient().newCall(new Request.Builder().url(url).build()).execute();
        InputStream in = null;
        OutputStream out = null;
        try {
            if (!response.isSuccessful()) {
                throw new UpdateError("http " + response.code(), response.code());
            }
            in = response.body().byteStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            IoUtils.closeQuietly(in, out);
            response.close();
        }
    }
}
