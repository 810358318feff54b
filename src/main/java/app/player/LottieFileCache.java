/*
 * Keeps downloaded Lottie animation files in the app's files directory and parses them into
 * compositions. Shared preferences map each relative file path to the URL last fully written
 * there. A load first checks whether that URL matches the requested one and downloads again only
 * if it does not. One read-write lock lets several threads parse files at once, while a download
 * holds it exclusively; each step takes the lock on its own. Network and disk work run on the
 * calling thread.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.airbnb.lottie.LottieComposition;
import com.bilibili.base.BiliPreferences;
import com.bilibili.commons.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Request;
import okhttp3.Response;
import tv.danmaku.android.log.BLog;

public class LottieFileCache {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile LottieFileCache instance;

    private Context appContext;
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    private LottieFileCache(@NonNull final Context context) {
        // Holding the application context keeps the process-wide singleton from retaining an
        // activity.
        this.appContext = context.getApplicationContext();
    }

    public static LottieFileCache getInstance(@NonNull final Context context) {
        if (instance == null) {
            synchronized (LottieFileCache.class) {
                if (instance == null) {
                    instance = new LottieFileCache(context);
                }
            }
        }
        return instance;
    }

    @Nullable
    @WorkerThread
    public LottieComposition loadComposition(@NonNull String url, String filePath) {
        final SharedPreferences preference = BiliPreferences.getSharedPreferences(appContext);
        // This is null when no download has finished for this path, which makes isSameUrl false
        // and forces a download.
        final String cachedUrl = preference.getString(filePath, null);
        LottieComposition composition;
        // URLs count as the same when scheme, host and path match, so a change only in the query
        // string reuses the cached file.
        if (UrlUtils.isSameUrl(url, cachedUrl)) {
            composition = loadFromFile(url, filePath);
        } else {
            downloadToFile(url, filePath);
            // The file is read even after a failed download; it is then missing and the result is
            // null.
            composition = loadFromFile(url, filePath);
        }
        return composition;
    }

    @Nullable
    private LottieComposition loadFromFile(String url, String filePath) {
        LottieComposition composition = null;
        try {
            lock.readLock().lock();
            File file = new File(appContext.getFilesDir(), filePath);
            if (file.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    composition = LottieComposition.Factory.fromInputStreamSync(fis);
                } catch (FileNotFoundException e) {
                    BLog.e("LottieResourceManager", url + e.getMessage());
                } finally {
                    if (fis != null) {
                        IoUtils.closeQuietly(fis);
                    }
                }
            } else {
                // A path with no file has its stored URL cleared, so the next loadComposition
                // downloads again.
                SharedPreferences preference = BiliPreferences.getSharedPreferences(appContext);
                preference.edit().putString(filePath, null).apply();
            }
        } finally {
            lock.readLock().unlock();
        }
        return composition;
    }

    private void downloadToFile(@NonNull String url, @NonNull String filePath) {
        lock.writeLock().lock();
        try {
            File file = new File(appContext.getFilesDir(), filePath);
            // The old file is removed before the request, so a failed download never leaves the
            // previous animation under this path.
            if (file.exists()) {
                file.delete();
            }
            Request request = new Request.Builder().url(url).build();
            Response rsp = HttpClientHolder.getInstance().getClient().newCall(request).execute();
            InputStream is = rsp.isSuccessful() && rsp.body() != null ? rsp.body().byteStream() : null;
            if (is != null) {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[4096];
                    int read;
                    while ((read = is.read(buf)) >= 0) {
                        fos.write(buf, 0, read);
                    }
                    // The URL is stored only after flush and sync, so the preference never points
                    // at a file whose bytes may not be on disk.
                    fos.flush();
                    try {
                        fos.getFD().sync();
                        SharedPreferences preference = BiliPreferences.getSharedPreferences(appContext);
                        preference.edit().putString(filePath, url).apply();
                    } catch (IOException e) {
                        BLog.e("LottieResourceManager", e.getMessage());
                    }
                } finally {
                    fos.close();
                    is.close();
                }
            } else {
                // A failed response or one without a body counts as a failure.
                rsp.close();
                // Thrown into the outer catch so an unusable response gets the same logging and
                // file cleanup as a network error.
                throw new IOException("http connect failed");
            }
        } catch (IOException e) {
            BLog.e("LottieResourceManager", url, e);
            // Deletes any partly written file. loadFromFile then finds no file and clears the
            // stored URL.
            File file = new File(appContext.getFilesDir(), filePath);
            file.delete();
        } finally {
            lock.writeLock().unlock();
        }
    }
}
