/*
 * Orders a cache result and a network result for one request so subclasses get cached data, fresh
 * data and errors in a consistent order. A network success sets networkDelivered, which makes any
 * later cache result be dropped. A network failure that arrives before the cache callback is held
 * in pendingError and reported once onCacheResponse runs. While the device is offline, every
 * reported error is replaced by a NoNetWorkException.
 */
package com.bilibili.biligame.api.call;

import android.support.annotation.NonNull;

import app.player.AppDebug;
import app.player.NetworkMonitor;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import tv.danmaku.android.log.BLog;

public abstract class BiliGameCallback<T> implements CacheCallback<T> {

    /**
     * Set after onCacheResponse runs, even when the cached response was null, so a later failure
     * is reported at once.
     */
    private boolean cacheDelivered;
    private boolean networkDelivered;

    private Throwable pendingError;

    /**
     * Whether this callback is canceled; a canceled callback ignores all results.
     */
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onCacheResponse(T response) {
        if (!isCanceled()) {
            // A cache result arriving after network data has been handled is skipped, so stale
            // data never replaces fresh data.
            if (response != null && !networkDelivered) {
                handleCache(response);
            }
            cacheDelivered = true;
            // Failure-then-cache order: the held error is reported only now, after handleCache,
            // and cleared so it is reported once.
            if (pendingError != null) {
                if (AppDebug.isDebug()) {
                    BLog.e("BiliGameCallback", "onError onCacheResponse " + pendingError.getMessage());
                }
                if (NetworkMonitor.getInstance().isOnlineNetwork()) {
                    onError(pendingError);
                } else {
                    onError(new NoNetWorkException());
                }
                pendingError = null;
            }
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!isCanceled()) {
            // A non-2xx response is rerouted as an HttpException so it follows the same
            // cache-ordering rules as a transport failure.
            if (!response.isSuccessful()) {
                onFailure(call, new HttpException(response));
                return;
            }

            if (AppDebug.isDebug()) {
                BLog.e("BiliGameCallback", "onSuccess " + response.raw().request().url());
            }
            networkDelivered = true;
            handleSuccess(response.body());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (!isCanceled()) {

            if (AppDebug.isDebug()) {
                if (call != null) {
                    BLog.w("onFailure", call.request().url() + " " + t.getMessage());
                } else {
                    BLog.w("onFailure", "", t);
                }
            }

            // Until the cache callback has run, the error is held; for example, failure then cache
            // gives handleCache followed by onError.
            if (cacheDelivered) {
                if (AppDebug.isDebug()) {
                    BLog.e("BiliGameCallback", "onError " + (call != null ? call.request().url() : "") + " " + t.getMessage());
                }
                if (NetworkMonitor.getInstance().isOnlineNetwork()) {
                    onError(t);
                } else {
                    onError(new NoNetWorkException());
                }
            } else {
                // keep the error until the cache result has been delivered
                pendingError = t;
            }
        }
    }

    abstract public void onError(Throwable throwable);

    abstract public void handleCache(@NonNull T t);

    abstract public void handleSuccess(@NonNull T response);
}
