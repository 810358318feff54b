/*
 * Retries requests to the game API hosts on alternate hosts. intercept passes untagged requests
 * whose host ends in the domain suffix to proceedWithFallback. That method first rewrites the URL
 * to the last host that worked, then walks a fixed fallback list on I/O errors or on status codes
 * above 200. When a request succeeds after at least one failure, its host is remembered in
 * currentHost under a read-write lock, so later requests through the same interceptor start there.
 */
package com.bilibili.biligame.helper;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostFallbackInterceptor implements Interceptor {
    /** A request tagged with this (under this class) is sent to its own host only. */
    public static final HostFallbackInterceptor NO_FALLBACK = new HostFallbackInterceptor();

    /**
     * Built lazily once and never changed afterwards; callers get a copy from getFallbackHosts.
     */
    private static List<String> fallbackHosts;

    private final ReadWriteLock hostLock = new ReentrantReadWriteLock();
    /**
     * Held per interceptor instance; it stays null until a fallback has succeeded.
     */
    private String currentHost = null;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        HttpUrl httpUrl = oldRequest.url();
        String host = httpUrl.host();
        // Any tag stored under this class key, not only NO_FALLBACK, bypasses the fallback.
        if (host.endsWith("biligame.com") && oldRequest.tag(HostFallbackInterceptor.class) == null) {
            return proceedWithFallback(chain, oldRequest);
        } else {
            return chain.proceed(oldRequest);
        }
    }

    private Response proceedWithFallback(Chain chain, Request oldRequest) throws IOException {
        ArrayList<String> fallbackHosts = getFallbackHosts();
        String host = getCurrentHost();
        if (host != null) {
            HttpUrl httpUrl = oldRequest.url()
                    .newBuilder()
                    .host(host)
                    .build();

            oldRequest = oldRequest.newBuilder()
                    .url(httpUrl)
                    .build();
            // The remembered host is removed from the copy so it is not retried as a fallback.
            if (fallbackHosts.contains(host)) {
                fallbackHosts.remove(host);
            }
        }


        // 请求失败时依次切换到备用域名重试
        int fallbackCount = 0;
        Response response = null;
        String successHost = null;
        do {
            try {
                response = chain.proceed(oldRequest);
                // Any status above 200, including 201 or 204, counts as a failure and moves on to
                // the next host.
                if (response.code() > 200) {
                    fallbackCount++;
                    successHost = oldRequest.url().host();
                    // Example with no remembered host and two fallbacks: failure 1 retries on
                    // fallback 0, failure 2 on fallback 1, and failure 3 ends the loop. A status
                    // failure then returns that last response, while an I/O failure is rethrown.
                    if (fallbackCount <= fallbackHosts.size()) {
                        response.close();
                        HttpUrl httpUrl = oldRequest.url()
                                .newBuilder()
                                .host(fallbackHosts.get(fallbackCount - 1))
                                .build();

                        oldRequest = oldRequest.newBuilder()
                                .url(httpUrl)
                                .build();
                    }
                } else {
                    // successHost is only set after a failure, so a success on the first try never
                    // writes currentHost.
                    if (successHost != null) {
                        setCurrentHost(oldRequest.url().host());
                    }
                    return response;
                }
            } catch (IOException ioe) {
                fallbackCount++;
                successHost = oldRequest.url().host();
                if (fallbackCount <= fallbackHosts.size()) {
                    HttpUrl httpUrl = oldRequest.url()
                            .newBuilder()
                            .host(fallbackHosts.get(fallbackCount - 1))
                            .build();

                    oldRequest = oldRequest.newBuilder()
                            .url(httpUrl)
                            .build();
                } else {
                    throw ioe;
                }
            }
        } while (fallbackCount <= fallbackHosts.size());
        return response;
    }

    @NonNull
    private static synchronized ArrayList<String> getFallbackHosts() {
        if (fallbackHosts == null) {
            fallbackHosts = new ArrayList<>();
            fallbackHosts.add("line3-h5-mobile-api.biligame.com");
            fallbackHosts.add("line1-h5-mobile-api.biligame.com");
        }
        return new ArrayList<>(fallbackHosts);
    }

    private String getCurrentHost() {
        hostLock.readLock().lock();
        try {
            return currentHost;
        } finally {
            hostLock.readLock().unlock();
        }
    }

    private void setCurrentHost(@NonNull String host) {
        // Skips the write lock when the host is unchanged.
        if (host.equals(getCurrentHost())) return;
        hostLock.writeLock().lock();
        try {
            this.currentHost = host;
        } finally {
            hostLock.writeLock().unlock();
        }
    }
}
