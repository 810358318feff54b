package app.player;

import android.support.annotation.NonNull;

import com.bilibili.lib.httpdns.DnsRecord;
import com.bilibili.lib.httpdns.HttpDNSApiQualityReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * The quality reporter of the HTTP DNS service's API: each lookup's HTTP code, time, answer and
 * error go to the event log.
 */
public final class DnsClientProvider {
    private DnsClientProvider() {
    }

    @NonNull
    public static HttpDNSApiQualityReporter provide() {
        return event -> {
            Map<String, String> extras = new HashMap<>();
            extras.put("http_code", String.valueOf(event.httpCode));
            extras.put("time_cost", String.valueOf(event.timeCost));
            extras.put("httpdns_ip", event.httpDnsIp == null ? "" : event.httpDnsIp);
            StringBuilder hosts = new StringBuilder();
            for (DnsRecord record : event.records) {
                hosts.append(hosts.length() == 0 ? "" : ",").append(record.host).append('=').append(record.ips);
            }
            extras.put("records", hosts.toString());
            extras.put("error", event.throwable == null ? "" : String.valueOf(event.throwable));
            EventReporter2.report(false, "infra.httpdns.api", extras);
        };
    }
}
