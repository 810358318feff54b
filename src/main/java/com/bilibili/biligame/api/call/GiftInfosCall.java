package com.bilibili.biligame.api.call;

import android.support.annotation.Nullable;

import app.player.ApiCall;
import app.player.DiskCache;

import com.bilibili.api.base.util.OkRetroManager;
import com.bilibili.biligame.helper.HostFallbackInterceptor;
import com.bilibili.okretro.BiliApiParseException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The call that the game center's API service returns. Beside the network answer, a GET keeps its
 * last successful answer in the disk cache (while writable) and, for a {@link CacheCallback}, hands
 * the kept answer (or null) to {@link CacheCallback#onCacheResponse} before the network's (while
 * readable). Both are on unless the caller turns them off.
 */
public class GiftInfosCall<T> extends ApiCall<T> {
    private boolean cacheReadable = true;
    private boolean cacheWritable = true;

    public GiftInfosCall(Request request, Type responseType, Annotation[] annotations, OkHttpClient client,
                         @Nullable DiskCache cache) {
        super(request, responseType, annotations, client, cache);
    }

    public void setCacheReadable(boolean cacheReadable) {
        this.cacheReadable = cacheReadable;
    }

    public void setCacheWritable(boolean cacheWritable) {
        this.cacheWritable = cacheWritable;
    }

    /** With retries off, the request goes to its own host only (HostFallbackInterceptor tries no other). */
    public void setRetryEnabled(boolean retryEnabled) {
        setTransformer(retryEnabled ? null : request -> request.newBuilder()
                .tag(HostFallbackInterceptor.class, HostFallbackInterceptor.NO_FALLBACK).build());
    }

    private boolean cacheable() {
        return cache != null && "GET".equals(request.method());
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        if (!(callback instanceof CacheCallback)) {
            super.enqueue(callback);
            return;
        }
        OkRetroManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final T cached = readCache();
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((CacheCallback<T>) callback).onCacheResponse(cached);
                    }
                });
                GiftInfosCall.super.enqueue(callback);
            }
        });
    }

    /** The kept answer's body, or null when there is none, it can't be read or reading is off. */
    @Nullable
    private T readCache() {
        if (!cacheReadable || !cacheable()) {
            return null;
        }
        okhttp3.Response cached = cache.get(request);
        try {
            return cached == null ? null : super.parse(cached).body();
        } catch (IOException | BiliApiParseException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parse(okhttp3.Response raw) throws IOException, BiliApiParseException {
        ResponseBody body = raw.body();
        if (cacheWritable && cacheable() && raw.isSuccessful() && body != null) {
            MediaType type = body.contentType();
            byte[] bytes = body.bytes();
            cache.put(raw.newBuilder().request(request).body(ResponseBody.create(type, bytes)).build());
            raw = raw.newBuilder().body(ResponseBody.create(type, bytes)).build();
        }
        return super.parse(raw);
    }
}
