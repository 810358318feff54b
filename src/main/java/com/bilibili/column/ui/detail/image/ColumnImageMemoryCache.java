/*
 * Keeps decoded image tiles in the image library's shared bitmap memory cache under string ids,
 * and lends 16 KB scratch buffers to the tile code through the same interface. put wraps a bitmap,
 * stores it under a cache key built from an ImageRequest for the id, and records id-to-key and
 * wrapper-hash-to-id mappings. get2 and contains read those mappings. When the memory cache lets
 * go of a stored tile, tileReleaser drops both mappings and bitmapReleaser recycles the bitmap, so
 * the maps follow what the cache keeps. One shared instance comes from getInstance.
 */
package com.bilibili.column.ui.detail.image;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.cache.MemoryCache;
import android.support.v4.util.ArrayMap;
import app.player.ObjectPools;

import com.bilibili.lib.image.ImageLoader;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.Predicate;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.ResourceReleaser;
import com.facebook.imagepipeline.request.ImageRequest;

import java.net.URLDecoder;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public final class ColumnImageMemoryCache implements ColumnTileWrapper.BitmapCache {

    static ColumnImageMemoryCache instance;

    /**
     * Maps each id stored by put to its cache key; get2, contains and clear read it, while
     * tileReleaser and clear remove from it.
     */
    private final Map<String, CacheKey> keyMap = new ArrayMap<String, CacheKey>();

    /**
     * The releaser receives only the wrapper, so the wrapper's hashCode is mapped back to its id
     * to find the keyMap entry to drop.
     */
    private final SparseArray<String> hashToKey = new SparseArray<String>();

    private final MemoryCache<CacheKey, CloseableImage> cache;

    /**
     * Reuses 16 KB scratch buffers handed back through releaseTempStorage; the constructor seeds
     * one.
     */
    private final ObjectPools.SimplePool<byte[]> byteArrayPool = new ObjectPools.SimplePool<byte[]>(4);

    /**
     * The isRecycled check keeps a second release from recycling the same bitmap twice.
     */
    private static final ResourceReleaser<Bitmap> bitmapReleaser = new ResourceReleaser<Bitmap>() {
        @Override
        public void release(Bitmap value) {
            BLog.dfmt("Cache", "release Bitmap@%d", value.hashCode());
            if (!value.isRecycled()) {
                value.recycle();
            }
        }
    };

    // drops the key mappings of a tile once the memory cache releases it
    private final ResourceReleaser<CloseableImage> tileReleaser = new ResourceReleaser<CloseableImage>() {

        @Override
        public void release(CloseableImage value) {
            // A wrapper whose hash put never recorded skips the map cleanup and is only closed.
            final int index = hashToKey.indexOfKey(value.hashCode());
            if (index >= 0) {
                final String key = hashToKey.valueAt(index);
                hashToKey.removeAt(index);
                keyMap.remove(key);
                BLog.dfmt("Cache", "try release tile, key=%s", URLDecoder.decode(key));
            }
            // Closing the CloseableStaticBitmap hands its bitmap to bitmapReleaser, which recycles
            // it.
            value.close();
        }

    };

    private ColumnImageMemoryCache() {
        cache = Fresco.getImagePipelineFactory().getBitmapMemoryCache();
        byteArrayPool.release(new byte[16 * 1024]);
    }

    @Override
    public byte[] getTempStorage() {
        final byte[] bytes = byteArrayPool.acquire();
        // An empty pool falls back to a fresh 16 KB array, which releaseTempStorage later offers
        // to the pool.
        return bytes == null ? new byte[16 * 1024] : bytes;
    }

    @Override
    public void releaseTempStorage(byte[] bytes) {
        byteArrayPool.release(bytes);
    }

    @Override
    public Bitmap get2(String id) {
        final CacheKey key = keyMap.get(id);
        if (key != null) {
            // A null reference, a non-bitmap image or a recycled bitmap all end as a miss.
            final CloseableReference<CloseableImage> ref = cache.get(key);
            try {
                if (ref != null) {
                    final CloseableImage result = ref.get();
                    if (result instanceof CloseableBitmap) {
                        final Bitmap bitmap = ((CloseableBitmap) result).getUnderlyingBitmap();
                        BLog.dfmt("Cache", "cache hit! Bitmap@%d, key=%s", bitmap.hashCode(), id);
                        if (!bitmap.isRecycled()) {
                            return bitmap;
                        }
                        BLog.wfmt("Cache", "cache hit, but Bitmap@%d already been recycled!", bitmap.hashCode());
                    }
                }
            } finally {
                // The cache reference is closed on every path, including when the bitmap is
                // returned, so the caller gets the bitmap without holding a reference to it.
                CloseableReference.closeSafely(ref);
            }
        }
        BLog.wfmt("Cache", "cache miss! key=%s", id);
        return null;
    }

    @Override
    public boolean put(String id, @NonNull Bitmap value) {
        BLog.ifmt("Cache", "try add Bitmap@%d to cache, key=%s", value.hashCode(), id);
        final ImagePipelineConfig pipeline = ImageLoader.getInstance().getImagePipeline();
        // The final close of this reference first runs tileReleaser to drop the mappings, then the
        // wrapper's close recycles the bitmap.
        final CloseableStaticBitmap editable = new CloseableStaticBitmap(value, bitmapReleaser, ImmutableQualityInfo.FULL_QUALITY, 0);
        final CloseableReference<CloseableImage> ref = CloseableReference.of(editable, tileReleaser);
        boolean success = false;
        try {
            final ImageRequest request = ImageRequest.fromUri(id);
            final CacheKey key = pipeline.getCacheKeyFactory().getBitmapCacheKey(request, null);
            CloseableReference<CloseableImage> cachedRef = null;
            try {
                // cache.cache returns its own reference to the stored entry, or null if the entry
                // was not taken; only a non-null result records the mappings.
                cachedRef = cache.cache(key, ref);
                success = cachedRef != null;
                if (success) {
                    keyMap.put(id, key);
                    hashToKey.put(editable.hashCode(), id);
                }
            } finally {
                // The returned reference is closed at once, leaving the cache's own hold to keep
                // the tile alive.
                CloseableReference.closeSafely(cachedRef);
            }
        } finally {
            if (success) {
                CloseableReference.closeSafely(ref);
            }
        }
        return success;
    }

    @Override
    public void clear() {
        BLog.w("Cache", "try freeCacheMemory()");
        cache.removeAll(new Predicate<CacheKey>() {
            @Override
            public boolean apply(CacheKey key) {
                BLog.wfmt("Cache", "try free cache key=%s", key.toString());
                // Only keys recorded by put are removed; other images in the shared cache stay.
                return keyMap.containsValue(key);
            }
        });
        // Both maps are emptied here rather than left to tileReleaser, so contains reports false
        // for every id right after clear.
        hashToKey.clear();
        keyMap.clear();
    }

    @Override
    public boolean contains(String id) {
        return keyMap.containsKey(id);
    }

    public static ColumnImageMemoryCache getInstance() {
        // The constructor reads Fresco's pipeline factory, so Fresco must be initialized before
        // the first call.
        if (instance == null) {
            instance = new ColumnImageMemoryCache();
        }
        return instance;
    }
}
