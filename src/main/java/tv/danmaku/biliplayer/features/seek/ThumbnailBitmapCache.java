/*
 * Keeps bitmaps under a string key in two stores: the in-memory BitmapCache and the image
 * pipeline's main disk file cache. For the disk store, the key is the encoded cache key of an
 * ImageRequest built from the key as a URI. cacheBitmap picks the stores by a strategy number, and
 * each load method reads a single store. Saves skip keys that are already present, so the first
 * bitmap stored under a key stays.
 */
package tv.danmaku.biliplayer.features.seek;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.player.BitmapCache;
import app.player.ErrorLogger2;

import com.bilibili.commons.io.IoUtils;
import com.facebook.binaryresource.BinaryResource;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.cache.disk.FileCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tv.danmaku.android.log.BLog;

public class ThumbnailBitmapCache {
    public final static String logTag = ThumbnailBitmapCache.class.getSimpleName();

    /**
     * Any strategy other than 1 or 2 stores nothing. Strategy 2 writes the disk copy before the
     * memory one.
     */
    public static void cacheBitmap(int cacheStrategy, String key, Bitmap bitmap) {
        // 1: memory cache only, 2: disk cache and memory cache
        switch (cacheStrategy) {
            case 1:
                saveToMemoryCache(key, bitmap);
                return;
            case 2:
                saveToDiskCache(key, bitmap);
                saveToMemoryCache(key, bitmap);
                return;
        }
    }

    public static void saveToDiskCache(String key, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The key is parsed as a URI here and in loadFromDiskCache, so the same string maps to the
        // same disk entry.
        CacheKey cacheKey = ImageLoader.getInstance().getPipeline().getCacheKeyFactory().getEncodedCacheKey(ImageRequest.fromUri(key), null);
        FileCache diskCache = ImagePipelineFactory.getInstance().getMainFileCache();
        // An existing entry is not overwritten.
        if (!diskCache.hasKey(cacheKey)) {
            try {
                diskCache.insert(cacheKey, new WriterCallback() {
                    @Override
                    public void write(OutputStream os) throws IOException {
                        // JPEG at quality 100 carries no alpha channel, so transparency is lost in
                        // the disk copy.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    }
                });
            } catch (IOException e) {
                // A failed write is reported and not rethrown; the memory save still runs.
                ErrorLogger2.report(e);
            }
        }
    }

    /**
     * Returns null when there is no entry, when opening fails with an IOException, or when
     * BitmapFactory cannot decode the stream. The stream is closed in every case.
     */
    public static Bitmap loadFromDiskCache(String key) {
        InputStream is;
        Bitmap bitmap = null;
        CacheKey cacheKey = ImageLoader.getInstance().getPipeline().getCacheKeyFactory().getEncodedCacheKey(ImageRequest.fromUri(key), null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);

        if (resource != null) {
            is = null;
            try {
                is = resource.openStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                BLog.e(logTag, "fromDiskCache: " + e.getMessage());
            } finally {
                IoUtils.closeQuietly(is);
            }
        }

        return bitmap;
    }

    public static void saveToMemoryCache(String key, Bitmap bitmap) {
        // Bitmaps that are null or recycled, and keys already cached, are skipped. An
        // IllegalStateException from putBitmap is logged and swallowed.
        if (bitmap != null && !bitmap.isRecycled() && !BitmapCache.getInstance().contains(key)) {
            try {
                BitmapCache.getInstance().putBitmap(key, bitmap);
            } catch (IllegalStateException e) {
                BLog.e(logTag, "Add to cache error -> " + e.getMessage());
            }
        }
    }

    public static Bitmap loadFromMemoryCache(String key) {
        return BitmapCache.getInstance().getBitmap(key);
    }
}
