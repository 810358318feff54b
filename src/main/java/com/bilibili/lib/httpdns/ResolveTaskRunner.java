/*
 * Joins concurrent single-host resolves so each host has at most one task in the map at a time.
 * The first caller registers a FutureTask and runs it on its own thread; later callers for that
 * host find the task and wait on its result. When the task finishes, it removes itself, so the
 * next call starts a fresh lookup.
 */
package com.bilibili.lib.httpdns;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import tv.danmaku.android.log.BLog;

class ResolveTaskRunner {

  private static final String TAG = "TaskResolveHandler";

  /**
   * Host to in-flight task; entries exist only while a lookup runs.
   */
  private Map<String, FutureTask<DnsRecord>> tasks;
  /**
   * Guards the check-and-insert so two callers can't each create a task for the same host.
   */
  private final Object lock;

  ResolveTaskRunner() {
    lock = new Object();
    tasks = Collections.synchronizedMap(new HashMap<>());
  }

  @NonNull
  DnsRecord resolve(DnsResolver dnsResolver, String host)
      throws LookupException {
    boolean needPost = false;
    FutureTask<DnsRecord> task = tasks.get(host);
    if (task == null) {
      synchronized (lock) {
        // Second lookup inside the lock catches a task created between the first check and taking
        // the lock.
        task = tasks.get(host);
        if (task == null) {
          needPost = true;
          task = startTask(dnsResolver, host);
        }
      }
    }

    if (needPost) {
      BLog.d(TAG, String.format(Locale.US, "start new task for host:%s", host));
      // Runs synchronously on the creating thread; a caller that found an existing task blocks in
      // get until it ends.
      task.run();
    } else {
      BLog.d(TAG, String.format(Locale.US, "task for host %s already exist!", host));
    }

    try {
      return task.get();
    } catch (Exception ex) {
      if (ex instanceof ExecutionException) {
        // Unwraps the resolver's own exception so a LookupException it threw reaches the caller
        // unchanged.
        ex = (Exception) ex.getCause();
      }
      BLog.d(TAG, ex);
      if (ex instanceof LookupException) {
        throw (LookupException) ex;
      } else {
        // Other causes, such as an interrupted wait or a runtime error from the resolver, become a
        // LookupException.
        throw new LookupException(ex);
      }
    }
  }

  @NonNull
  List<DnsRecord> resolveAll(DnsResolver dnsResolver, String[] hosts)
      throws LookupException {
    // No joining here; each batch call goes straight to the resolver.
    return dnsResolver.resolveAll(hosts);
  }

  @NonNull
  private FutureTask<DnsRecord> startTask(DnsResolver dnsResolver, String host) {
    FutureTask<DnsRecord> task =
        new FutureTask<DnsRecord>(new ResolveCallable(dnsResolver, host)) {
          @Override
          protected void done() {
            // FutureTask calls done after success, failure or cancel, so the entry is always
            // cleared.
            tasks.remove(host);
          }
        };
    tasks.put(host, task);
    return task;
  }

  static final class ResolveCallable implements Callable {

    final DnsResolver resolver;
    final String host;

    public ResolveCallable(DnsResolver resolver, String host) {
      this.resolver = resolver;
      this.host = host;
    }

    /**
     * Delegates straight to the resolver; its exceptions surface through the FutureTask.
     */
    public DnsRecord resolveHost() throws Exception {
      return resolver.resolve(host);
    }

    @Override
    public Object call() throws Exception {
      return resolveHost();
    }

  }
}
