package com.bilibili.lib.httpdns;

import android.support.annotation.NonNull;

import app.player.DefaultDnsResolver;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Immutable-by-convention settings for HttpDns, assembled with the nested Builder. Unset values
 * fall back to a policy that disables HTTPDNS, a shared cached thread pool and an empty
 * pre-resolve list.
 */
public class HttpDnsConfig {
    /**
     * Static, so every config built without setExecutor shares one pool; its threads are named
     * dns-resolve-#1, dns-resolve-#2 and so on.
     */
    private static final ExecutorService resolveExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private AtomicInteger threadCounter = new AtomicInteger(0);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "dns-resolve-#" + threadCounter.incrementAndGet());
        }
    });

    DnsPolicy policy;
    Executor executor;
    @NonNull
    String[] preResolveHosts;

    /**
     * Copies the Builder's references as they are; the array is not cloned.
     */
    public HttpDnsConfig(Builder builder) {
        this.policy = builder.policy;
        this.executor = builder.executor;
        this.preResolveHosts = builder.preResolveHosts;
    }

    public static class Builder {
        DnsPolicy policy;
        Executor executor;
        String[] preResolveHosts;

        public Builder() {
            // Defaults mean a bare new Builder().build() yields a usable, disabled configuration.
            policy = new NoopDnsPolicy();
            executor = HttpDnsConfig.resolveExecutor;
            preResolveHosts = new String[0];
        }

        public Builder setPolicy(DnsPolicy policy) {
            this.policy = policy;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setPreResolveHosts(@NonNull String[] preResolveHosts) {
            // A null argument keeps the previous value, the empty array by default.
            if (preResolveHosts != null) {
                this.preResolveHosts = preResolveHosts;
            }
            return this;
        }

        public HttpDnsConfig build() {
            return new HttpDnsConfig(this);
        }
    }

    /**
     * Default policy: reports HTTPDNS as off and ignores resolve failures.
     */
    private static class NoopDnsPolicy implements DnsPolicy {

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public void onResolveFailed() {

        }

        @Override
        @NonNull
        public DnsResolver getResolver() {
            // Builds a fresh resolver on every call, and HttpDns calls getResolver on each lookup.
            return new DefaultDnsResolver(null);
        }
    }
}
