package tv.danmaku.bili.ui.player.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import app.player.BitmapUtils4;

import java.io.IOException;

import tv.danmaku.android.log.BLog;

/**
 * The album art of the background playback notification: fetched once per URL on a worker
 * thread, kept in memory (the last few URLs) and handed to the listener on the main thread, large
 * (up to 480 px) and small (up to 128 px).
 */
public class ArtworkCache {
    private static final int LARGE = 480;
    private static final int SMALL = 128;
    private static final ArtworkCache INSTANCE = new ArtworkCache();

    private final LruCache<String, Bitmap[]> cache = new LruCache<>(10);
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface ArtworkListener {
        void onArtworkLoaded(String url, Bitmap smallArtwork, Bitmap largeArtwork);
    }

    public static ArtworkCache getInstance() {
        return INSTANCE;
    }

    /** The large art of the URL when it has been fetched, else null. */
    public Bitmap getCachedArtwork(String url) {
        Bitmap[] artwork = TextUtils.isEmpty(url) ? null : cache.get(url);
        return artwork == null ? null : artwork[1];
    }

    public void loadArtwork(Context context, final String url, final ArtworkListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap[] cached = cache.get(url);
        if (cached != null) {
            listener.onArtworkLoaded(url, cached[0], cached[1]);
            return;
        }
        new Thread(() -> {
            try {
                Bitmap large = BitmapUtils4.downloadBitmap(url, LARGE, LARGE);
                if (large == null) {
                    return;
                }
                Bitmap[] artwork = {BitmapUtils4.scaleBitmap(large, SMALL, SMALL), large};
                cache.put(url, artwork);
                main.post(() -> listener.onArtworkLoaded(url, artwork[0], artwork[1]));
            } catch (IOException | RuntimeException e) {
                BLog.e("ArtworkCache", "artwork of " + url + ": " + e);
            }
        }, "notification-artwork").start();
    }
}
