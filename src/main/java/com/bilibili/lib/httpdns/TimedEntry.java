/*
 * Pairs a value with an absolute expiry time on the monotonic elapsed-realtime clock, which
 * ignores wall-clock changes. Build entries with of, passing a lifetime in milliseconds.
 */
package com.bilibili.lib.httpdns;

import android.os.SystemClock;

class TimedEntry<ENTRY> {
    private ENTRY value;
    private long expiresAt;

    TimedEntry(ENTRY value, long expiresAt) {
        this.value = value;
        this.expiresAt = expiresAt;
    }

    boolean isExpired() {
        // Strictly less than, so an entry is still fresh at the exact expiry millisecond.
        return expiresAt < SystemClock.elapsedRealtime();
    }

    ENTRY getValue() {
        return value;
    }

    static <ENTRY> TimedEntry<ENTRY> of(ENTRY value, long timeToLive) {
        // E.g. a clock reading of 10000 with a lifetime of 300000 expires at 310000.
        return new TimedEntry<>(value, SystemClock.elapsedRealtime() + timeToLive);
    }
}
