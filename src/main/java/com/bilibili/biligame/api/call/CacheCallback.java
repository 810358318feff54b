/*
 * Extends Retrofit's Callback with a separate entry point for results read from a local cache.
 */
package com.bilibili.biligame.api.call;

import retrofit2.Callback;

public interface CacheCallback<T> extends Callback<T> {

    void onCacheResponse(T response);
}
