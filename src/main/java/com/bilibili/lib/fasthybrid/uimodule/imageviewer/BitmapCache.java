/*
 * Stores Bitmaps by string key in the image pipeline's bitmap memory cache, which comes from
 * ImageRequestBuilder2. Each string key is parsed as a URI and turned into a CacheKey by the key
 * factory of ImageLoader's pipeline. The string-to-CacheKey link is kept in keyToRequest, and the
 * cached image's hash maps back to its key in hashToKey. When the cache lets go of an image,
 * tileReleaser removes those mappings and bitmapReleaser recycles the Bitmap. The class also pools
 * 16 KiB scratch buffers and is a lazily created singleton.
 */
package com.bilibili.lib.fasthybrid.uimodule.imageviewer;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.image.CloseableBitmap;
import shared.BitmapMemoryCache;
import shared.CacheKeyFactory;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import shared.ImagePipeline;
import app.player.ImageRequestBuilder2;
import com.facebook.imagepipeline.image.CloseableImage;
import shared.ImmutableQualityInfo;
import app.player.ObjectPools;

import com.bilibili.lib.image.ImageLoader;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.ResourceReleaser;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.android.log.BLog;

public final class BitmapCache {
    /**
     * Runs when the wrapped Bitmap's reference is released; the isRecycled check keeps it from
     * recycling twice.
     */
    private static final ResourceReleaser<Bitmap> bitmapReleaser = (bitmap) -> {
        BLog.dfmt("Cache", "release Bitmap@%d", bitmap.hashCode());
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    };
    static BitmapCache instance;
    private final BitmapMemoryCache<CacheKey, CloseableImage> cache;
    /**
     * String key to CacheKey, filled only by a successful putBitmap; getBitmap treats a missing
     * entry as a miss.
     */
    private final Map<String, CacheKey> keyToRequest = new ConcurrentHashMap<>();
    /**
     * Cached image hashCode to its string key, so tileReleaser can find which key an image
     * belonged to.
     */
    private final Map<Integer,String> hashToKey = new ConcurrentHashMap<>();
    private final ObjectPools.Pool<byte[]> bytePool = new ObjectPools.SynchronizedPool<>(4);
    /**
     * Runs when the last reference to a cached image closes. The string key is dropped only when
     * no other live image still maps to it: if two images were stored under "a", releasing the
     * first keeps "a" until the second goes too.
     */
    private final ResourceReleaser<CloseableImage> tileReleaser = (image) -> {
        String key = hashToKey.remove(image.hashCode());
        if (key != null && !hashToKey.containsValue(key)) {
            keyToRequest.remove(key);
        }
        BLog.d("Cache", "try release tile, key=" + key);

        image.close();
    };

    private BitmapCache() {
        cache = ImageRequestBuilder2.getInstance().getBitmapMemoryCache();
        // Seeds the pool with one buffer of 16 * 1024 = 16384 bytes.
        bytePool.release(new byte[16*1024]);
    }

    /**
     * Returns null for an unknown key, an evicted entry, a non-bitmap image or a recycled Bitmap;
     * a recycled hit is logged and treated as a miss.
     */
    public Bitmap getBitmap(String key) {
        CacheKey reqKey = keyToRequest.get(key);
        if (reqKey != null) {
            CloseableReference<CloseableImage> ref = cache.get(reqKey);
            if (ref != null) {
                try {
                    CloseableImage image = ref.get();
                    if (image instanceof CloseableBitmap) {
                        Bitmap bitmap = ((CloseableBitmap) image).getBitmap();
                        BLog.dfmt("Cache", "cache hit! Bitmap@%d, key=%s", bitmap.hashCode(), key);
                        if (!bitmap.isRecycled()) {
                            return bitmap;
                        } else {
                            BLog.wfmt("Cache", "cache hit, but Bitmap@%d already been recycled!", bitmap.hashCode());
                        }
                    }

                } finally {
                    // Closes the temporary reference from cache.get on every path, including the
                    // early return.
                    CloseableReference.closeSafely(ref);
                }
            }
        }
        BLog.wfmt("Cache", "cache miss! key=%s", key);
        return null;
    }

    /**
     * Returns false for a null bitmap, a missing pipeline or a missing key factory; otherwise
     * returns whether cache.cache handed back a reference.
     */
    public boolean putBitmap(String key, Bitmap bitmap) {
        if (bitmap != null) {
            BLog.ifmt("Cache", "try add Bitmap@%d to cache, key=%s", bitmap.hashCode(), key);
            ImagePipeline pipeline = ImageLoader.getInstance().getPipeline();
            if (pipeline != null) {
                CloseableStaticBitmap image = new CloseableStaticBitmap(bitmap, bitmapReleaser, ImmutableQualityInfo.FULL_QUALITY, 0);
                CloseableReference<CloseableImage> ref = CloseableReference.of(image, tileReleaser);
                CloseableReference<CloseableImage> old = null;
                boolean success = false;
                try {
                    CacheKeyFactory keyFactory = pipeline.getCacheKeyFactory();
                    if (keyFactory == null) {
                        return false;
                    }
                    // The key must parse as a URI; the same string always yields the same
                    // CacheKey, so a repeat put targets the same entry.
                    ImageRequest request = ImageRequest.fromUri(key);
                    CacheKey reqKey = keyFactory.getBitmapCacheKey(request, null);
                    try {
                        old = cache.cache(reqKey, ref);
                        // Both mappings are recorded only when the cache returns a reference.
                        success = old != null;
                        if (success) {
                            keyToRequest.put(key, reqKey);
                            hashToKey.put(image.hashCode(), key);
                        }
                    } finally {
                        // Closes the reference returned by the cache whether or not the put
                        // succeeded.
                        CloseableReference.closeSafely(old);
                    }
                } finally {
                    if (success) {
                        CloseableReference.closeSafely(ref);
                    }
                }


                return success;
            }
        }
        return false;
    }
    /**
     * Reuses a pooled buffer when one is available, otherwise allocates a new 16 KiB one;
     * releaseBuffer returns buffers to the pool, which was built with size 4.
     */
    public byte[] acquireBuffer() {
        byte[] buffer = bytePool.acquire();
        return buffer == null ? new byte[16 * 1024]: buffer;
    }
    public void releaseBuffer(byte[] buffer) {
        bytePool.release(buffer);
    }

    /**
     * Double-checked lazy creation; the lock is taken only while instance is still null.
     */
    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }
}
