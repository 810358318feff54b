/*
 * Keeps a per-host cache of the first resolved IP and the time it was stored, treating entries
 * older than 180000 ms as stale. lookupDomain refreshes a stale entry synchronously on the calling
 * thread. refreshAsync and prefetch instead start a DnsLookupTask and record it in a host-keyed
 * task map, so a repeat call for that host does not start another; the task fills the cache and
 * removes its own map entry. lookupWithReport bypasses the cache and returns a full record along
 * with a quality event.
 */
package app.player;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.bilibili.httpdns.bean.DomainInfo;
import com.bilibili.lib.httpdns.DnsRecord;
import com.bilibili.lib.httpdns.HttpDNSApiQualityReporter;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DnsResolver {
    /**
     * Concurrent because lookup tasks write to it from pool threads.
     */
    private ConcurrentHashMap<String, DomainInfo> cache;
    /**
     * Plain HashMap; entries are added in refreshAsync and removed in DnsLookupTask.onPostExecute.
     */
    private HashMap<String, DnsLookupTask> tasks;

    public DnsResolver() {
        tasks = new HashMap<>();
        cache = new ConcurrentHashMap<>();
    }

    public void prefetch(String... hosts) {
        for (String host : hosts) {
            refreshAsync(host);
        }
    }

    public DomainInfo lookupDomain(String host) {
        DomainInfo domainInfo = cache.get(host);
        // For example, an entry stored 200 seconds ago is 200000 ms old, which exceeds 180000, so
        // it is fetched again.
        if (domainInfo == null || System.currentTimeMillis() - domainInfo.beginTime > 180000L) {
            DnsLookupTask lookupTask = new DnsLookupTask(this, host);
            // Blocks the caller for up to three network attempts.
            List<String> ipList = lookupTask.fetchIpList();
            if (ipList != null && ipList.size() > 0) {
                domainInfo = new DomainInfo();
                domainInfo.domain = host;
                domainInfo.ip = ipList.get(0);
                domainInfo.beginTime = System.currentTimeMillis();
                cache.put(host, domainInfo);
            }
        }
        // If the refetch fails, the stale entry, or null, is returned unchanged.
        return domainInfo;
    }

    @Nullable
    @WorkerThread
    public DnsRecord lookupWithReport(String host, HttpDNSApiQualityReporter reporter) {
        // The task is used only for its fetch logic and is not executed as an AsyncTask, so the
        // task map is untouched.
        DnsLookupTask lookupTask = new DnsLookupTask(this, host);
        DnsRecord record = lookupTask.fetchRecord();
        HttpDNSApiQualityReporter.Event event = lookupTask.getReport();
        if (reporter != null) {
            // With a null reporter the event is dropped.
            reporter.onEvent(event);
        }
        return record;
    }

    public void evict(String... hosts) {
        for (String host : hosts) {
            cache.remove(host);
        }
    }

    @Nullable
    public DomainInfo refreshAsync(String domain) {
        DomainInfo domainInfo = cache.get(domain);
        if (domainInfo == null || System.currentTimeMillis() - domainInfo.beginTime > 180000L) {
            DnsLookupTask task = tasks.get(domain);
            // No new task starts while one for this host is still in the map.
            if (task == null) {
                task = new DnsLookupTask(this,domain);
                tasks.put(domain,task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        // Returns the cached entry even when stale, or null; a refreshed value only shows up on a
        // later call.
        return domainInfo;
    }

    public HashMap<String, DnsLookupTask> getTasks() {
        return tasks;
    }

    public ConcurrentHashMap<String, DomainInfo> getCache() {
        return cache;
    }
}
