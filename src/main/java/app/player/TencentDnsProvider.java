/*
 * Resolves each host through its own DnsResolver on the calling thread and passes every lookup's
 * quality event to the reporter it was given. resolve turns a null record into a LookupException.
 * resolveAll keeps whichever hosts resolve and fails only when none do.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.lib.httpdns.DnsProvider;
import com.bilibili.lib.httpdns.DnsRecord;
import com.bilibili.lib.httpdns.HttpDNSApiQualityReporter;
import com.bilibili.lib.httpdns.LookupException;

import java.util.ArrayList;
import java.util.List;

public class TencentDnsProvider implements DnsProvider {
    private DnsResolver resolver;
    private HttpDNSApiQualityReporter reporter;

    public TencentDnsProvider(HttpDNSApiQualityReporter reporter) {
        this.reporter = reporter;
        resolver = new DnsResolver();
    }

    @NonNull
    @Override
    public String getAccountId() {
        return "tencent";
    }

    @NonNull
    @Override
    public DnsRecord resolve(String host) throws LookupException {
        // Blocks for the network request, so it is meant for a worker thread.
        DnsRecord record = resolver.lookupWithReport(host, reporter);
        if (record == null) {
            throw new LookupException("empty dns records for " + host);
        }
        return record;
    }

    @NonNull
    @Override
    public List<DnsRecord> resolveAll(String[] hosts) throws LookupException {
        List<DnsRecord> records = new ArrayList<>();
        if (hosts != null) {
            for (String host : hosts) {
                try {
                    records.add(resolve(host));
                } catch (LookupException e) {
                    // ignore
                }
            }
        }
        // A null or empty hosts array also ends up here and throws.
        if (records.isEmpty()) {
            throw new LookupException("empty dns records");
        }
        return records;
    }
}
