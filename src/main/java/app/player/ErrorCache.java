/*
 * Process-wide store of recent error codes per key, each kept for a short time to live:
 * getErrorCode returns the remembered code until it expires, and 0 afterwards. Writes go through
 * putEntry and reads through getEntry, both synchronized on the singleton. Reads also trigger an
 * occasional sweep of expired entries.
 */
package app.player;

import android.support.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ErrorCache {

    private static volatile ErrorCache instance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance.
     */
    public static ErrorCache getInstance() {
        if (instance == null) {
            synchronized (ErrorCache.class) {
                if (instance == null) {
                    instance = new ErrorCache();
                }
            }
        }
        return instance;
    }

    private final HashMap<String, CacheEntry> cache = new HashMap<>(12);

    private int callCount;

    private ErrorCache() {
    }

    public void cacheServerError(int errorCode, String key) {
        if (errorCode >= 500) {
            // Codes of 500 and above are kept for 3 seconds; lower codes are ignored.
            putEntry(key, errorCode, 3);
        }
    }

    public void cacheErrorWithTtl(int errorCode, int ttl, String key) {
        // Only code -500 with a positive TTL is stored. The TTL is capped at 30 seconds, so 45
        // becomes 30 and the entry expires 30000 ms later.
        if (ttl <= 0 || errorCode != -500) {
            return;
        }
        if (ttl > 30) {
            ttl = 30;
        }
        putEntry(key, errorCode, ttl);
    }

    @VisibleForTesting
    synchronized CacheEntry getEntry(String key) {
        purgeExpired();
        CacheEntry entry = cache.get(key);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() > entry.expiresAt) {
            cache.remove(key);
            return null;
        }
        return entry;
    }

    public synchronized int getErrorCode(String key) {
        final CacheEntry entry = getEntry(key);
        return entry == null ? 0 : entry.errorCode;
    }

    @VisibleForTesting
    void purgeExpired() {
        // Within this class it runs only from getEntry, under the instance lock. A full sweep
        // happens once callCount reaches 100. An empty cache returns early without resetting the
        // count, so the next call that finds entries sweeps.
        callCount++;
        if (callCount < 100 || cache.isEmpty()) {
            return;
        }
        final long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, CacheEntry>> iterator = cache.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, CacheEntry> entry = iterator.next();
            if (now > entry.getValue().expiresAt) {
                iterator.remove();
            }
        }
        callCount = 0;
    }

    @VisibleForTesting
    synchronized void putEntry(String key, int errorCode, int ttl) {
        final CacheEntry entry = new CacheEntry();
        entry.errorCode = errorCode;
        entry.expiresAt = System.currentTimeMillis() + ttl * 1000;
        cache.put(key, entry);
    }

    static class CacheEntry {
        public int errorCode;
        public long expiresAt;
    }

}
