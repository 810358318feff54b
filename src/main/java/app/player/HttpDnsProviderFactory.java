/*
 * Builds the list of DNS providers, one for each entry in PROVIDER_NAMES and in that order. Every
 * provider shares the single quality reporter passed to the constructor.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.lib.httpdns.DnsProvider;
import com.bilibili.lib.httpdns.HttpDNSApiQualityReporter;

import java.util.ArrayList;
import java.util.List;

public class HttpDnsProviderFactory {
    private static final String[] PROVIDER_NAMES = { "ali", "tencent" };
    HttpDNSApiQualityReporter reporter;

    public HttpDnsProviderFactory(@NonNull HttpDNSApiQualityReporter reporter) {
        this.reporter = reporter;
    }

    @NonNull
    private DnsProvider createProvider(String name) {
        // Only the second name has its own provider class; any other name, the first included,
        // falls back to DefaultDnsResolver, so getProviders returns exactly two providers.
        switch (name) {
            case "tencent":
                return new TencentDnsProvider(this.reporter);
            default:
                return new DefaultDnsResolver(this.reporter);
        }
    }

    @NonNull
    public List<DnsProvider> getProviders() {
        List<DnsProvider> result = new ArrayList<>();
        for (String name : PROVIDER_NAMES) {
            result.add(createProvider(name));
        }
        return result;
    }
}
