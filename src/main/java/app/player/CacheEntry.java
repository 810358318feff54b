/*
 * Wraps a value with the elapsed-realtime millisecond at which it was stored and a lifetime in
 * milliseconds, so a reader gets the value only while it is still fresh; `of` is the only way to
 * build one.
 */
package app.player;

import android.os.SystemClock;

import com.bilibili.lib.media.MediaLog;

class CacheEntry<V> {
    private long timestamp;
    private long lifetime;
    private V value;

    private CacheEntry(V value, long lifetime) {
        this.value = value;
        this.timestamp = SystemClock.elapsedRealtime();
        this.lifetime = lifetime;
    }

    /**
     * Returns null once the entry has expired, so a null result can mean an expired entry or a
     * stored null.
     */
    public V getValue() {
        if (isExpired()) {
            MediaLog.warn("ResourceCache", "resource cache expired");
            return null;
        }
        return value;
    }

    public boolean isExpired() {
        // A lifetime of 0 counts as already expired.
        if (lifetime == 0) {
            return true;
        }
        // Example: stored at 10000 with lifetime 5000, the entry is live through 15000 and expired
        // from 15001, because the check is strictly greater-than.
        return SystemClock.elapsedRealtime() > timestamp + lifetime;
    }

    public static <V> CacheEntry<V> of(V value, long lifetime) {
        return new CacheEntry<>(value, lifetime);
    }
}
