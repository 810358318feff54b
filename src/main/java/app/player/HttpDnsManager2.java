/*
 * Acts as a DNS policy that hands out one current provider from a fixed list. On each reported
 * failure it rotates to the next provider in order, wrapping around at the end. A read-write lock
 * lets many threads read the current provider while a rotation takes exclusive access. Whether the
 * policy is used at all follows the remote HTTP DNS switch.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.lib.httpdns.DnsPolicy;
import com.bilibili.lib.httpdns.DnsProvider;
import com.bilibili.lib.httpdns.HttpDNSApiQualityReporter;

import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tv.danmaku.android.log.BLog;

public class HttpDnsManager2 implements DnsPolicy {
  private final List<DnsProvider> providers;
  private ReadWriteLock lock;
  private DnsProvider currentProvider;

  public HttpDnsManager2(@NonNull HttpDNSApiQualityReporter reporter) {
    providers = new HttpDnsProviderFactory(reporter).getProviders();
    // Rejecting an empty list keeps get(0) and the modulo below from failing.
    if (providers.size() == 0) {
      throw new IllegalArgumentException("dns providers can not be empty");
    }
    lock = new ReentrantReadWriteLock();
    currentProvider = providers.get(0);
  }

  @Override
  public boolean isEnabled() {
    return FreeDataHelper.HttpDnsSwitch.isHttpDnsEnabled();
  }

  @NonNull
  @Override
  public DnsProvider getResolver() {
    lock.readLock().lock();
    try {
      return currentProvider;
    } finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public void onResolveFailed() {
    lock.writeLock().lock();
    try {
      // currentProvider is only ever taken from the list, so indexOf finds it; if the list holds
      // duplicates, it finds the first copy.
      int index = providers.indexOf(currentProvider);
      // With three providers, a failure on index 2 gives (2 + 1) % 3 = 0, which wraps back to the
      // first.
      int nextIndex = (index + 1) % providers.size();
      currentProvider = providers.get(nextIndex);

      BLog.i("HttpDNSManager", "Change provider to " + currentProvider.getAccountId());
    } finally {
      lock.writeLock().unlock();
    }
  }
}
