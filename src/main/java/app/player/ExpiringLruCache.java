/*
 * Keeps up to a fixed number of values, each stamped with a time-to-live when stored, and hands
 * back only unexpired ones. Reads and writes lock on the instance. An expired entry is dropped by
 * the read that finds it, so stale values stay until they are looked up or pushed out by newer
 * ones.
 */
package app.player;

import android.util.LruCache;

import com.bilibili.lib.media.MediaLog;

class ExpiringLruCache<K, V> {
    private final LruCache<K, CacheEntry<V>> cache;
    private final long ttlMillis;

    public ExpiringLruCache(final int maxCacheSize, long ttlMillis) {
        // Because sizeOf counts each entry as 1, maxCacheSize is an entry count: with 4, storing a
        // fifth key evicts the least recently used one.
        this.cache = new SizeLruCache<>(maxCacheSize);
        this.ttlMillis = ttlMillis;
    }

    public V get(final K key) {
        synchronized (this) {
            CacheEntry<V> reference = cache.get(key);
            if (reference != null) {
                if (reference.isExpired()) {
                    // Removing the entry here makes the next get for this key log a plain miss
                    // instead of the expiry warning.
                    cache.remove(key);
                    MediaLog.warn("ResolveCacheManager", "hit cache but cache is expired,remove it,cache key is " + key);
                    return null;
                } else {
                    MediaLog.info("ResolveCacheManager", "hit cache return cached resource,cache key is " + key);
                    return reference.getValue();
                }
            }
        }
        MediaLog.warn("ResolveCacheManager", "miss cache,cache key is " + key);
        return null;
    }

    public boolean put(K key, V value) {
        boolean cached = false;
        if (key != null && value != null) {
            synchronized (this) {
                CacheEntry<V> reference = CacheEntry.of(value, ttlMillis);
                cache.put(key, reference);
            }
            cached = true;
            MediaLog.info("ResolveCacheManager", "cache a valid resource, cache key is " + key);
        } else {
            MediaLog.warn("ResolveCacheManager", "cache a invalid resource, discard !");
        }

        return cached;
    }

    public void clear() {
        synchronized (this) {
            cache.evictAll();
        }
    }


    private static class SizeLruCache<K, V> extends LruCache<K, CacheEntry<V>> {

        public SizeLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(K key, CacheEntry<V> value) {
            return 1;
        }
    }
}
