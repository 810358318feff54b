/*
 * Process-wide front for a DnsResolver: init stores the application context, getInstance lazily
 * builds the single manager, and preResolve, resolve and invalidate pass domain names on to the
 * resolver's prefetch, lookupDomain and evict calls.
 */
package app.player;

import android.content.Context;

import com.bilibili.httpdns.bean.DomainInfo;

public class HttpDnsManager {
    private static Context appContext;
    private DnsResolver delegate;

    private static class Holder {
        private static final HttpDnsManager INSTANCE = new HttpDnsManager();
    }

    /**
     * Runs once, when Holder first loads. The resolver is created only if init has already stored
     * a context, so init must be called before the first getInstance.
     */
    private HttpDnsManager() {
        if (appContext != null) {
            this.delegate = new DnsResolver();
        }
    }

    public static HttpDnsManager getInstance() {
        return Holder.INSTANCE;
    }

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
            return;
        }
        throw new RuntimeException("http dns : context can not be null !!! ");
    }

    public void preResolve(String... domains) {
        this.delegate.prefetch(domains);
    }

    public DomainInfo resolve(String domain) {
        return this.delegate.lookupDomain(domain);
    }

    public void invalidate(String... domains) {
        this.delegate.evict(domains);
    }
}
