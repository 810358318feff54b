/*
 * Process-wide entry point for HTTPDNS lookups, built once from an HttpDnsConfig through
 * initialize. Reads go through getCachedAddresses, which answers from DnsCache at once, returning
 * stale data rather than nothing, and queues a background refresh on the config executor when the
 * entry is missing or expired. Foreground and background resolves both pass through
 * ResolveTaskRunner, which joins concurrent requests for one host, and store their records in the
 * cache under the resolver's account id. Batch resolution goes straight to the resolver and fills
 * the cache for every returned record.
 */
package com.bilibili.lib.httpdns;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tv.danmaku.android.log.BLog;

/**
 * HTTPDNS 点分式IP获取管理类
 */
public class HttpDns {

  private static final String TAG = "HttpDNS";

  /**
   * Stays null until initialize runs; getInstance then logs an error and returns null.
   */
  @Nullable
  private static HttpDns instance;

  private DnsPolicy policy;
  private ResolveTaskRunner resolver;
  /**
   * The capacity argument passed here has no bound in the shown DnsCache; entries live until
   * clear.
   */
  private final DnsCache cache = new DnsCache(Integer.MAX_VALUE);
  /**
   * Hosts with a background refresh in flight; synchronized because the refresh tasks remove
   * entries from executor threads.
   */
  private final List<String> pendingHosts = Collections.synchronizedList(new LinkedList<>());
  private Executor executor;
  private @NonNull
  List<String> preResolveHosts;
  private ReadWriteLock hostsLock;

  HttpDns(HttpDnsConfig config) {
    policy = config.policy;
    resolver = new ResolveTaskRunner();
    executor = config.executor;
    // Copied into an ArrayList because Arrays.asList is fixed-size and setPreResolveHosts must add
    // and remove.
    preResolveHosts = new ArrayList<>(Arrays.asList(config.preResolveHosts));
    hostsLock = new ReentrantReadWriteLock();
  }

  public static synchronized void initialize(HttpDnsConfig config) {
    // Calling again replaces the instance, dropping its cache and pending state.
    instance = new HttpDns(config);
  }

  @Nullable
  public static HttpDns getInstance() {
    if (instance == null) {
      BLog.e(TAG, "getInstance returns null.");
    }
    return instance;
  }

  /**
   * 清空dns解析结果缓存
   */
  public void clearCache() {
    cache.clear();
  }

  /**
   * @return 需要预加载解析的host
   */
  @NonNull
  public List<String> getPreResolveHosts() {
    hostsLock.readLock().lock();
    try {
      // Returns a read-only copy of the list taken under the lock.
      return Collections.unmodifiableList(new ArrayList<>(preResolveHosts));
    } finally {
      hostsLock.readLock().unlock();
    }
  }

  /**
   * 设置预加载解析的host
   *
   * @param hosts 需要预加载解析的host
   */
  public void setPreResolveHosts(@NonNull List<String> hosts) {
    hostsLock.writeLock().lock();
    try {
      // Removing before adding moves hosts already present to the end instead of duplicating them,
      // e.g. [a, b] with [a, c] gives [b, a, c].
      preResolveHosts.removeAll(hosts);
      preResolveHosts.addAll(hosts);
    } finally {
      hostsLock.writeLock().unlock();
    }
  }

  /**
   * HTTPDNS查询，并且将结果缓存
   *
   * @param host 域名
   * @return 点分式IP列表
   */
  @NonNull
  @WorkerThread
  @VisibleForTesting
  List<InetAddress> resolveAndCache(String host) throws LookupException {
    // Throws LookupException without touching the cache, so a failed resolve leaves any old entry
    // in place.
    DnsRecord records = resolver.resolve(policy.getResolver(), host);
    cache.put(records);
    BLog.dfmt(TAG, "Resolve success for %s, record: %s.", host, records);
    return toInetAddresses(records);
  }

  /**
   * 获取缓存的解析结果。对于给定的host，如果缓存没有则返回null，如果缓存已经过期，则返回过期缓存，否则返回可用缓存。
   * 当缓存为null或过期时，通过异步方式更新缓存。
   *
   * @param host 域名
   * @return 缓存的点分式IP列表
   */
  @Nullable
  public List<InetAddress> getCachedAddresses(String host) {
    // The policy's current resolver picks the account partition, so switching resolvers reads a
    // different set of entries.
    TimedEntry<DnsRecord> entry = cache.get(policy.getResolver().getAccountId(), host);
    if (isStale(entry)) {
      refreshInBackground(host);
    }
    // Returns the stale entry's addresses even while the refresh runs; null only on a miss or an
    // unparsable record.
    return addressesFromCache(host, entry);
  }

  @Nullable
  private List<InetAddress> addressesFromCache(String host,
      @Nullable TimedEntry<DnsRecord> entry) {
    DnsRecord record = (entry == null) ? null : entry.getValue();

    List<InetAddress> addresses = null;
    if (record != null) {
      BLog.dfmt(TAG, "sync resolve hit cache for %s, record:%s", host, record);
      try {
        addresses = toInetAddresses(record);
      } catch (LookupException ignored) {
      }
    } else {
      BLog.dfmt(TAG, "sync resolve miss cache for %s", host);
    }
    return addresses;
  }

  @Nullable
  public DnsRecord getCachedRecord(String host) {
    TimedEntry<DnsRecord> entry = cache.get(policy.getResolver().getAccountId(), host);
    return (entry == null) ? null : entry.getValue();
  }

  private boolean isStale(@Nullable TimedEntry<DnsRecord> entry) {
    return entry == null || entry.isExpired();
  }

  private void refreshInBackground(String host) {
    BLog.dfmt(TAG, "sync resolve update cache for %s", host);
    // Skips submission when the host is already listed, so repeated misses don't queue duplicate
    // refreshes.
    if (pendingHosts.contains(host)) {
      BLog.dfmt(TAG, "update task for %s already exist", host);
    } else {
      BLog.dfmt(TAG, "submit new update task for %s ", host);
      pendingHosts.add(host);
      executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            resolveAndCache(host);
          } catch (Exception ex) {
            BLog.ifmt(TAG, "Resolve failed for %s.", host);
            // Any failure, checked or not, is logged and handed to the policy; nothing is rethrown
            // to the executor.
            policy.onResolveFailed();
          } finally {
            // Always clears the marker so a later stale read can start a new refresh.
            pendingHosts.remove(host);
          }
        }
      });
    }
  }

  @Nullable
  @WorkerThread
  public Map<String, List<InetAddress>> resolveBatch(@NonNull String[] hosts)
      throws LookupException {
    // Bypasses the per-host task joining of resolve, so a batch can overlap a single-host resolve
    // for the same host.
    List<DnsRecord> recordList = resolver.resolveAll(policy.getResolver(), hosts);
    for (DnsRecord records : recordList) {
      cache.put(records);
    }

    Map<String, List<InetAddress>> result = new HashMap<>();
    for (DnsRecord records : recordList) {
      List<InetAddress> inetAddresses = toInetAddresses(records);
      // If two records share a host, the later one wins in the returned map.
      result.put(records.host, inetAddresses);
    }
    return result;
  }

  public boolean isEnabled() {
    return policy.isEnabled();
  }

  /**
   * Converts each dotted IP string to an InetAddress tagged with the record's host; one bad IP
   * fails the whole record.
   */
  private static List<InetAddress> toInetAddresses(@NonNull DnsRecord records)
      throws LookupException {
    List<String> ips = records.ips;
    List<InetAddress> inetAddressList = new ArrayList<>(ips.size());

    for (String ip : ips) {
      try {
        String[] split = ip.split("\\.");
        byte[] bips = new byte[split.length];

        for (int i = 0; i < split.length; i++) {
          // Masking then casting keeps the low eight bits, so 255 becomes byte -1 and is read back
          // as 255.
          bips[i] = (byte) (Integer.parseInt(split[i]) & 0xff);
        }
        inetAddressList.add(InetAddress.getByAddress(records.host, bips));
      } catch (Exception e) {
        BLog.d(TAG, e);
        throw new LookupException(e);
      }
    }
    return inetAddressList;
  }
}
