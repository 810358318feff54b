/*
 * Keeps caller-supplied Bitmaps in Fresco's shared bitmap memory cache under string keys and
 * returns them by key; it also pools 16 KB byte buffers. put turns the string, read as a URI, into
 * a pipeline CacheKey, stores the image, and records two indexes. One maps string to CacheKey for
 * get; the other maps image hash to string so tileReleaser can unindex an entry when the cache
 * releases it. get goes through the index and returns null on any miss. All access goes through
 * the lazily created singleton.
 */
package com.bilibili.bplus.imageviewer;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import app.player.ImageRequestBuilder2;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.cache.MemoryCache;
import app.player.ObjectPools;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;

import com.bilibili.lib.image.ImageLoader;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.ResourceReleaser;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.android.log.BLog;

public final class BitmapCache {
    static BitmapCache instance;

    /**
     * Runs when the wrapping CloseableStaticBitmap is closed; the isRecycled check skips a Bitmap
     * that was already recycled elsewhere.
     */
    private static final ResourceReleaser<Bitmap> bitmapReleaser = bitmap -> {
        BLog.dfmt("Cache", "release Bitmap@%d", bitmap.hashCode());
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    };

    /**
     * 引用缓存中的Bitmap
     */
    private final Map<String, CacheKey> requestKeys = new ConcurrentHashMap<>();
    /**
     * One string key can have several hash entries when it is put more than once, which is why
     * tileReleaser checks containsValue before dropping the key.
     */
    private final Map<Integer, String> hashToKey = new ConcurrentHashMap<>();
    private final ObjectPools.Pool<byte[]> bufferPool = new ObjectPools.SynchronizedPool<>(4);

    /**
     * Drops both index entries before closing the image (the key's only when no other cached image
     * still uses it), so get cannot resolve a key to a released entry.
     */
    private final ResourceReleaser<CloseableImage> tileReleaser = (@SuppressWarnings("NullableProblems") CloseableImage image) -> {
        String cacheKey = hashToKey.remove(image.hashCode());
        if (cacheKey != null && !hashToKey.containsValue(cacheKey)) {
            requestKeys.remove(cacheKey);
        }

        BLog.d("Cache", "try release tile, key=" + cacheKey);
        image.close();
    };

    private final MemoryCache<CacheKey, CloseableImage> pipelineCache;

    private BitmapCache() {
        // getInstance reads the pipeline factory, so ImagePipelineFactory must already be
        // initialized before the first BitmapCache.getInstance call.
        pipelineCache = ImagePipelineFactory.getInstance().getBitmapMemoryCache();
        // 先塞一个
        bufferPool.release(new byte[16 * 1024]);
    }

    /**
     * Returns null when the key was never put, the cache entry is gone, the image is not a
     * CloseableBitmap, or its Bitmap is recycled. The reference from pipelineCache.get is closed
     * in finally on every path, including the early return.
     */
    public Bitmap get(String key) {
        CacheKey cacheKey = requestKeys.get(key);
        if (cacheKey != null) {
            CloseableReference<CloseableImage> bitmap = pipelineCache.get(cacheKey);
            if (bitmap != null) {
                try {
                    CloseableImage image = bitmap.get();
                    if (image instanceof CloseableBitmap) {
                        Bitmap result = ((CloseableBitmap) image).getUnderlyingBitmap();
                        BLog.dfmt("Cache", "cache hit! Bitmap@%d, key=%s", result.hashCode(), key);
                        if (result.isRecycled()) {
                            BLog.wfmt("Cache", "cache hit, but Bitmap@%d already been recycled!", result.hashCode());
                        } else {
                            return result;
                        }
                    }
                } finally {
                    CloseableReference.closeSafely(bitmap);
                }
            }
        }

        BLog.wfmt("Cache", "cache miss! key=%s", key);
        return null;
    }

    /**
     * Returns true only when the pipeline cache accepts the image; a null bitmap returns false
     * without touching the cache. The CacheKey comes from the pipeline's own cache key factory for
     * the URI.
     */
    public boolean put(String key, Bitmap bitmap) {
        boolean success = false;
        if (bitmap != null) {
            BLog.ifmt("Cache", "try add Bitmap@%d to cache, key=%s", bitmap.hashCode(), key);
            ImagePipelineConfig pipelineProvider = ImageLoader.getInstance().getPipeline();
            CloseableStaticBitmap image = new CloseableStaticBitmap(bitmap, bitmapReleaser, ImmutableQualityInfo.FULL_QUALITY, 0);
            // Closing the last reference runs tileReleaser, which unindexes the entry and then
            // closes the image, which runs bitmapReleaser.
            CloseableReference<CloseableImage> imageReference = CloseableReference.of(image, tileReleaser);
            try {
                CacheKey cacheKey = pipelineProvider.getCacheKeyFactory().getBitmapCacheKey(ImageRequest.fromUri(key), null);
                CloseableReference<CloseableImage> cachedReference = null;
                try {
                    // cache() returns its own reference to the stored entry, or null if refused;
                    // that reference is closed right away.
                    cachedReference = pipelineCache.cache(cacheKey, imageReference);
                    success = cachedReference != null;
                    if (success) {
                        // Indexes are written only after the cache accepts the entry.
                        requestKeys.put(key, cacheKey);
                        hashToKey.put(image.hashCode(), key);
                    }

                } finally {
                    CloseableReference.closeSafely(cachedReference);
                }

            } finally {
                if (success) {
                    // Once stored, the caller's reference is dropped, so only the cache keeps the
                    // image alive until eviction.
                    CloseableReference.closeSafely(imageReference);
                }
            }
        }
        return success;
    }

    public byte[] obtainBuffer() {
        // acquire gives null when the pool is empty, so a fresh 16 KB array is allocated.
        byte[] b = bufferPool.acquire();
        if (b == null) {
            b = new byte[16 * 1024];
        }
        return b;
    }

    public void recycleBuffer(byte[] b) {
        bufferPool.release(b);
    }

    public static BitmapCache getInstance() {
        // Double-checked creation: the lock is taken only while instance is still null.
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
