package app.player;

import android.os.SystemClock;

/**
 * A value that expires a fixed time after it was made (ExpiringLruCache's entries).
 */
final class ExpiringValue<V> {
    private final V value;
    private final long expiresAt;

    private ExpiringValue(V value, long expiresAt) {
        this.value = value;
        this.expiresAt = expiresAt;
    }

    static <V> ExpiringValue<V> of(V value, long ttlMillis) {
        return new ExpiringValue<>(value, SystemClock.elapsedRealtime() + ttlMillis);
    }

    boolean isExpired() {
        return SystemClock.elapsedRealtime() >= expiresAt;
    }

    V getValue() {
        return value;
    }
}
