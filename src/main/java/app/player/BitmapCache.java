/*
 * Keeps copies of bitmaps in the image pipeline's shared bitmap memory cache under caller-chosen
 * string keys, and hands back copies on lookup. putBitmap builds a pipeline CacheKey from the
 * string read as a URI, wraps a copy in a closeable image and records two mappings. getBitmap
 * resolves the string through those mappings and copies the cached bitmap out, while contains only
 * checks the local map. valueReleaser keeps the mappings in step with the cache by dropping them
 * when the cache lets an image go, and a single shared instance comes from getInstance.
 */
package app.player;

import com.facebook.imagepipeline.image.CloseableBitmap;

import com.facebook.imagepipeline.image.CloseableImage;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.util.SparseArray;

import com.bilibili.lib.image.ImageLoader;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.ResourceReleaser;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.android.log.BLog;

public final class BitmapCache {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    static BitmapCache instance = null;
    /**
     * Runs when a cached CloseableStaticBitmap is closed and recycles the copied bitmap it wraps,
     * unless that bitmap is already recycled.
     */
    private static final ResourceReleaser<Bitmap> bitmapRecycler = new ResourceReleaser<Bitmap>() {
        @Override
        public void release(Bitmap bitmap) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    };
    /**
     * Maps each caller key to the pipeline CacheKey built for it. An entry is added only after the
     * cache accepts a value, and valueReleaser removes it once no tracked image uses that key.
     */
    private final Map<String, CacheKey> cacheKeys = new ConcurrentHashMap<>();
    /**
     * Maps the hashCode of each cached image to its caller key, so valueReleaser, which receives
     * only the image, can find the key. All access is done while synchronized on this array.
     */
    private final SparseArray<String> hashToKey = new SparseArray<>();
    private final Pools.SimplePool<byte[]> byteArrayPool = new Pools.SimplePool<>(4);
    private final ResourceReleaser<CloseableImage> valueReleaser = new ResourceReleaser<CloseableImage>() {
        @Override
        public void release(CloseableImage image) {
            // When the cache releases a value, its hash entry is removed, and the key entry too unless
            // another cached value still uses that key, so contains() stops reporting it.
            synchronized (hashToKey) {
                // A negative index means the released image was never recorded, so only the close
                // below runs.
                int index = hashToKey.indexOfKey(image.hashCode());
                if (index >= 0) {
                    String key = hashToKey.valueAt(index);
                    if (key != null) {
                        hashToKey.removeAt(index);
                        boolean stillUsed = false;
                        // Linear scan over the remaining entries, because the same string key can
                        // have been cached more than once.
                        for (int i = 0; i < hashToKey.size(); i++) {
                            if (key.equals(hashToKey.valueAt(i))) {
                                stillUsed = true;
                                break;
                            }
                        }
                        if (!stillUsed) {
                            cacheKeys.remove(key);
                        }
                    }
                }
            }
            // The image is closed whether or not it was tracked, which recycles its bitmap through
            // bitmapRecycler.
            image.close();
        }
    };
    /**
     * Taken from ImagePipelineFactory when the instance is built, so the image pipeline must be
     * initialized before the first getInstance call.
     */
    private final MemoryCache<CacheKey, CloseableImage> memCache =
            ImagePipelineFactory.getInstance().getBitmapMemoryCache();

    private BitmapCache() {
        // Seeds the pool with one 16384-byte buffer.
        this.byteArrayPool.release(new byte[16384]);
    }

    /**
     * Returns a new immutable copy of the cached bitmap, or null when the key is unknown, the
     * cache no longer holds it, the value is not a bitmap, or the bitmap is already recycled.
     */
    public Bitmap getBitmap(String key) {
        CacheKey cacheKey = this.cacheKeys.get(key);
        if (cacheKey != null) {
            // The reference from the cache is closed in the finally block. The returned Bitmap is
            // a copy, as the cache recycles its own when it lets the entry go.
            CloseableReference<CloseableImage> imageResult = this.memCache.get(cacheKey);
            if (imageResult != null) {
                try {
                    CloseableImage image = imageResult.get();
                    if (image instanceof CloseableBitmap) {
                        Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                        BLog.dfmt("Cache", "cache hit! Bitmap@%d, key=%s", bitmap.hashCode(), key);
                        if (!bitmap.isRecycled()) {
                            // The copy belongs to the caller and outlives the cache entry.
                            Bitmap bitmap1 = bitmap.copy(bitmap.getConfig(), false);
                            return bitmap1;
                        }

                        BLog.wfmt("Cache", "cache hit, but Bitmap@%d already been recycled!", bitmap.hashCode());
                    }
                } finally {
                    CloseableReference.closeSafely(imageResult);
                }
            }
        }

        BLog.wfmt("Cache", "cache miss! key=%s", key);
        return null;
    }

    /**
     * Returns true only when the memory cache accepts the value, and only in that case are the key
     * mappings recorded.
     */
    public boolean putBitmap(String key, @NonNull Bitmap bitmap) {
        CloseableReference<CloseableImage> imageResult = null;
        boolean cached = false;
        BLog.ifmt("Cache", "try add Bitmap@%d to cache, key=%s", bitmap.hashCode(), key);
        ImagePipelineConfig pipeline = ImageLoader.getInstance().getPipeline();
        // The cache holds a copy, so the caller's bitmap is never recycled under it.
        CloseableStaticBitmap staticImage = new CloseableStaticBitmap(bitmap.copy(bitmap.getConfig(), false), bitmapRecycler, ImmutableQualityInfo.FULL_QUALITY, 0);
        CloseableReference<CloseableImage> bitmapReference = CloseableReference.of(staticImage, this.valueReleaser);

        try {
            // The same string always yields the same CacheKey, so putting a key again replaces the
            // earlier cache entry for it.
            CacheKey cacheKey = pipeline.getCacheKeyFactory().getBitmapCacheKey(ImageRequest.fromUri(key), null);
            try {
                // cache returns a new reference to the stored value, or null when the cache
                // refuses it.
                imageResult = this.memCache.cache(cacheKey, bitmapReference);
                if (imageResult != null) {
                    cached = true;
                }

                if (cached) {
                    // Both mappings are written under the same lock valueReleaser uses, so a
                    // release never sees only one of them.
                    synchronized (this.hashToKey) {
                        this.cacheKeys.put(key, cacheKey);
                        this.hashToKey.put(staticImage.hashCode(), key);
                    }
                }
            } finally {
                // Closes the extra reference returned by cache(), leaving the cache as the holder
                // of the value.
                CloseableReference.closeSafely(imageResult);
            }
        } finally {
            // the reference is released only when the bitmap went into the cache
            if (cached) {
                CloseableReference.closeSafely(bitmapReference);
            }
        }

        return cached;
    }

    /**
     * Reports only the local map, so it stays true until valueReleaser drops the key.
     */
    public boolean contains(String key) {
        return this.cacheKeys.containsKey(key);
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }

        return instance;
    }


}
