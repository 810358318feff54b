/*
 * Downloads one APK over HTTP into the app's external cache and reports progress, success or
 * failure to a listener. A single shared instance reuses the client from HttpClientHolder.
 * download enqueues an asynchronous call, and the response callback streams the body to
 * screencast/tv.apk. Every status passes through notifyListener as a Message, so listener
 * callbacks run on the looper of the thread that first built the instance. getApkPath returns the
 * same path the download writes to.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tv.danmaku.android.log.BLog;

public class ApkDownloader {
    private final OkHttpClient client;

    private static ApkDownloader instance;

    private ApkDownloader() {
        //使用应用中共享的okhttpclient请求
        client = HttpClientHolder.getInstance().getClient ();
    }

    /**
     * Uses the looper of the thread running the constructor and turns message codes into listener
     * calls: 0 for progress, 1 for success and 2 for failure. A message whose obj is null is
     * dropped.
     */
    private Handler handler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            DownloadListener2 listener = (DownloadListener2) msg.obj;
            if (listener != null) {
                switch (msg.what) {
                    case 0: {
                        Bundle data = msg.getData ();
                        if (data != null) {
                            // notifyListener attaches a bundle only when progress is above 0, so a
                            // missing key reads as 0 here.
                            int progress = data.getInt ("progress");
                            listener.onProgress (progress);
                        }
                        break;
                    }
                    case 1:
                        listener.onSuccess ();
                        break;
                    case 2:
                        listener.onFailure ();
                        break;
                }
            }
        }
    };

    /**
     * Builds the single instance lazily with double-checked locking; the first caller's thread
     * also decides where listener callbacks are delivered.
     */
    public static ApkDownloader getInstance() {
        if (instance == null) {
            synchronized (ApkDownloader.class) {
                if (instance == null) {
                    instance = new ApkDownloader ();
                }
            }
        }
        return instance;
    }

    /**
     * Posts the status as a pooled Message, which moves the call from OkHttp's worker thread to
     * the handler's thread. Progress is attached only when positive; success and failure pass -1.
     */
    private void notifyListener(DownloadListener2 listener, int what, int progress) {
        Message obtain = Message.obtain ();
        obtain.obj = listener;
        obtain.what = what;
        if (progress > 0) {
            Bundle bundle = new Bundle ();
            bundle.putInt ("progress", progress);
            obtain.setData (bundle);
        }
        handler.sendMessage (obtain);
    }

    /**
     * Returns at once, because the request runs on OkHttp's dispatcher and the listener hears back
     * through the handler. A network error before any response arrives becomes a single failure
     * message.
     */
    public void download(final Context context, String url, final DownloadListener2 listener) {
        //生成请求
        Request request = new Request.Builder().url(url).build();
        //生成callback
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyListener (listener, 2, -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = getDownloadDir (context);
                try {
                    // A non-2xx response closes the body and reports failure without writing
                    // anything.
                    if (!response.isSuccessful ()) {
                        response.body ().close ();
                        notifyListener (listener, 2, -1);
                        return;
                    }
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    File file = new File (savePath, "tv.apk");
                    fos = new FileOutputStream (file);
                    long sum = 0;
                    Message msg = Message.obtain ();
                    while ((len = is.read (buf)) != -1) {
                        fos.write (buf, 0, len);
                        sum += len;
                        // Progress is posted after every read of up to 2048 bytes, as a whole
                        // percent. For example, 512000 bytes read of 1024000 gives 512000 /
                        // 1024000 * 100 = 50. Many reads give the same value, so the listener can
                        // see repeats.
                        notifyListener (listener, 0, (int) (sum * 1.0f / total * 100));
                    }
                    fos.flush ();
                    // Success is posted only after the whole body has been written and flushed; an
                    // exception while reading or writing is reported as failure instead.
                    notifyListener (listener, 1, -1);
                } catch (Exception e) {
                    notifyListener (listener, 2, -1);
                } finally {
                    // Both streams are closed whatever happened, and errors while closing are
                    // ignored so they cannot change the status already sent.
                    try {
                        if (is != null)
                            is.close ();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close ();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    // 获得下载目录
    private String getDownloadDir(Context context) {
        // Creates screencast/ under the external cache if needed and removes the previous download
        // so the new file starts empty.
        String dir = context.getExternalCacheDir ().getAbsolutePath () + "/screencast/";
        File file = new File (dir);
        if (!file.exists ()) {
            file.mkdirs ();
        }
        deleteFile (dir + "tv.apk");
        return dir;
    }

    /**
     * Gives the same location that download writes to, for callers that need the downloaded file.
     */
    public String getApkPath(Context context) {
        return context.getExternalCacheDir ().getAbsolutePath () + "/screencast/tv.apk";
    }

    // 删除文件
    public static void deleteFile(String filePath) {
        // A null path is ignored, and a directory or missing path returns without deleting. If the
        // first delete fails it is retried through the absolute path, and only a second failure is
        // logged.
        if (filePath != null) {
            File file = new File (filePath);
            BLog.d ("SimpleDownloadUtil", "delete " + filePath);
            if (!file.isFile () || !file.exists ()) {
                return;
            }
            // for normal file
            if (file.delete ()) return;

            // retry through the absolute path
            if (!file.getAbsoluteFile ().delete ()) {
                BLog.w ("SimpleDownloadUtil", "delete failed " + filePath);
            }
        }
    }

    /**
     * Callbacks arrive on the handler's thread. onProgress receives a percentage, and the other
     * two end a download.
     */
    public interface DownloadListener2 {
        void onProgress(int progress);

        void onSuccess();

        void onFailure();
    }
}
