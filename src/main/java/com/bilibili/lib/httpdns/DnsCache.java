/*
 * Thread-safe in-memory store of resolved DNS records, partitioned first by account id and then by
 * host. Reads share a read lock and writes take the write lock, so lookups can run in parallel
 * while put and clear are exclusive. Expired entries are kept; callers check expiry themselves.
 */
package com.bilibili.lib.httpdns;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Hosts的点分式IP列表缓存
 */
class DnsCache {

    /**
     * Outer key is the account id, inner key is the host; each host keeps only its latest entry.
     */
    private HashMap<String, HashMap<String, TimedEntry<DnsRecord>>> hostCache;
    private ReadWriteLock lock;

    DnsCache(int capacity) {
        hostCache = new HashMap<>();
        lock = new ReentrantReadWriteLock();
    }

    @Nullable
    TimedEntry<DnsRecord> get(@NonNull String accountId, @NonNull String host) {
        lock.readLock().lock();
        try {
            HashMap<String, TimedEntry<DnsRecord>> map = hostCache.get(accountId);
            if (map == null) {
                // An account with no stored records yields null, the same as a missing host.
                return null;
            }
            return map.get(host);
        } finally {
            lock.readLock().unlock();
        }
    }

    void put(@NonNull DnsRecord records) {
        lock.writeLock().lock();
        try {
            HashMap<String, TimedEntry<DnsRecord>> map = hostCache.get(records.accountId);
            if (map == null) {
                map = new HashMap<>();
                hostCache.put(records.accountId, map);
            }
            // ttl is in seconds and TimedEntry wants milliseconds, e.g. ttl 300 becomes 300000 ms;
            // a later put for the same account and host replaces the earlier entry.
            map.put(records.host, TimedEntry.of(records, records.ttl * 1000));
        } finally {
            lock.writeLock().unlock();
        }

    }

    void clear() {
        lock.writeLock().lock();
        try {
            hostCache.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }
}
