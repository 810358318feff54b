/*
 * Reads one cached object as an observable. fromCallable runs cacheManager.load at subscription,
 * on the subscribing thread, and the filter drops a null result, so a cache miss completes without
 * emitting while a load exception goes to onError.
 */
package com.bilibili.music.app.base.rx;

import java.util.concurrent.Callable;

import com.bilibili.music.app.base.cache.Cacheable;
import com.bilibili.music.app.base.cache.CacheManager;

import rx.Observable;
import rx.functions.Func1;

import tv.danmaku.android.log.BLog;

public final class RxCacheHelper {

    public static <T extends Cacheable> Observable<T> fromCache(CacheManager cacheManager,
                                                                String key,
                                                                Class<T> cacheable) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                T result = cacheManager.load(key, cacheable);
                BLog.d("RxCacheHelper", "get data from cache");
                return result;
            }
        }).filter(new Func1<T, Boolean>() {
            @Override
            public Boolean call(T result) {
                return result != null;
            }
        });

    }
}
