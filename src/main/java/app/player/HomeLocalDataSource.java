/*
 * Serves the home page from a cache kept as JSON strings in PreferenceStore. Reads and writes run
 * on an io thread with fastjson, and results come back on the Android main thread. A missing or
 * empty string emits nothing, and read errors go to an empty handler, so in both cases the
 * callback is never called. Writing is gated by enableAndroidCache.
 */
package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.mall.base.net.MallDataCallback;
import com.mall.domain.home2.bean.HomeDataBeanV2;
import com.mall.domain.home2.bean.HomeFeedsVoBean;
import com.mall.ui.home2.HomeDataCache;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeLocalDataSource implements HomeDataSource {

    /**
     * Stays true until one write succeeds; after that, saveHomeData writes nothing more on this
     * instance. A failed write sets it back to true, so the next save tries again.
     */
    private boolean enableAndroidCache = true;

    /**
     * feedType and isRefresh do not affect what is read; the one stored home object is returned
     * whatever they hold.
     */
    @Override
    public void loadHomeData(int feedType, boolean isRefresh, final @NonNull MallDataCallback<HomeDataBeanV2> callback) {
        Observable.create(new Action1<Emitter<HomeDataBeanV2>>() {
            @Override
            public void call(Emitter<HomeDataBeanV2> emitter) {
                String jsonStr = PreferenceStore.getInstance().getString("MALL_HOME_VO_DATA_KEY_V2", null);
                // With no stored string, the Observable emits nothing and never completes, so the
                // callback is not called.
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        HomeDataBeanV2 vo = JSON.parseObject(jsonStr, HomeDataBeanV2.class);
                        if (vo != null) {
                            emitter.onNext(vo);
                        } else {
                            // A null parse result is reported as a JSONException. Like any
                            // exception from parseObject, it ends in the empty error action below.
                            emitter.onError(new JSONException("fast json parse error!"));
                        }
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }
        }, Emitter.BackpressureMode.NONE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<HomeDataBeanV2>() {
            @Override
            public void call(HomeDataBeanV2 v) {
                if (v != null && callback != null) {
                    callback.onSuccess(v);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
            }
        });
    }

    @Override
    public void loadFeedsData(final int feedType, final MallDataCallback<HomeFeedsVoBean> callback, int feedsABTest) {
        Observable.create(new Action1<Emitter<HomeFeedsVoBean>>() {
            @Override
            public void call(Emitter<HomeFeedsVoBean> emitter) {
                // Follows the same flow as loadHomeData with the feed cache key; feedType and
                // feedsABTest do not change what is read.
                String jsonStr = PreferenceStore.getInstance().getString("MALL_HOME_FEEDS_DATA_KEY_V2", null);
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        HomeFeedsVoBean vo = JSON.parseObject(jsonStr, HomeFeedsVoBean.class);
                        if (vo != null) {
                            emitter.onNext(vo);
                        } else {
                            emitter.onError(new JSONException("fast json parse error!"));
                        }
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }
        }, Emitter.BackpressureMode.NONE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<HomeFeedsVoBean>() {
            @Override
            public void call(HomeFeedsVoBean v) {
                if (v != null) {
                    // Here the callback must not be null; a parsed feed is passed to it on the
                    // main thread.
                    callback.onSuccess(v);
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {

            }
        });
    }

    @Override
    public void saveHomeData(final HomeDataBeanV2 v) {
        /**
         * 在后台线程写入缓存
         */
        if (enableAndroidCache) {
            Observable.create(new Action1<Emitter<HomeDataBeanV2>>() {
                @Override
                public void call(Emitter<HomeDataBeanV2> emitter) {
                    try {
                        // Before serialising, HomeDataCache records whether v is the V2 layout; a
                        // null v records false.
                        HomeDataCache.getInstance().setAbTestValue(v != null && v.isVersionV2());
                        String jsonStr = JSON.toJSONString(v);

                        // Overwrites the same key that loadHomeData reads, so the next cached load
                        // returns this object.
                        PreferenceStore.getInstance().putString("MALL_HOME_VO_DATA_KEY_V2", jsonStr);
                        emitter.onNext(v);
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }, Emitter.BackpressureMode.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<HomeDataBeanV2>() {
                @Override
                public void call(HomeDataBeanV2 v) {
                    // Runs on the main thread after a successful write and turns further caching
                    // off for this instance.
                    enableAndroidCache = false;
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    enableAndroidCache = true;
                }
            });
        }

    }

}
