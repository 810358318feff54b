package app.player;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.httpdns.DnsProvider;
import com.bilibili.lib.httpdns.DnsRecord;
import com.bilibili.lib.httpdns.HttpDNSApiQualityReporter;
import com.bilibili.lib.httpdns.LookupException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * The resolver of every provider without an HTTP DNS service of its own: the system's DNS. Each
 * lookup is reported like an HTTP DNS one; the system gives no ttl, so records are not cached (ttl 0).
 */
public class DefaultDnsResolver implements DnsProvider {
    @Nullable
    private final HttpDNSApiQualityReporter reporter;

    public DefaultDnsResolver(@Nullable HttpDNSApiQualityReporter reporter) {
        this.reporter = reporter;
    }

    @NonNull
    @Override
    public String getAccountId() {
        return "default";
    }

    @NonNull
    @Override
    public DnsRecord resolve(String host) throws LookupException {
        long start = SystemClock.elapsedRealtime();
        HttpDNSApiQualityReporter.Event event = new HttpDNSApiQualityReporter.Event();
        DnsRecord record = new DnsRecord();
        record.accountId = getAccountId();
        record.host = host;
        record.ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                record.ips.add(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            event.throwable = e;
        } finally {
            event.records.add(record);
            event.timeCost = SystemClock.elapsedRealtime() - start;
            if (reporter != null) {
                reporter.onEvent(event);
            }
        }
        if (record.ips.isEmpty()) {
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
                    // the other hosts still resolve
                }
            }
        }
        if (records.isEmpty()) {
            throw new LookupException("empty dns records");
        }
        return records;
    }
}
