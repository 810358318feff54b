/*
 * Combines a local cache and the network for the home page. A normal load asks both at once, and
 * the cached copy is passed on only if the network has not answered yet. A network result is
 * always delivered, written back through the local source, and its entry list is handed to
 * MallHomeMenuResourceManager. Two flags record which source has succeeded and decide which
 * failure message the caller sees. Feed pages come from the network only and are checked against
 * the requested feed type.
 */
package app.player;

import android.util.Log;

import com.mall.base.net.MallDataCallback;
import com.mall.domain.home2.bean.HomeDataBeanV2;
import com.mall.domain.home2.bean.HomeFeedsVoBean;

/**
 * 首页
 */
public class HomeDataRepository implements HomeDataSource {
    private HomeDataSource remoteSource;
    private HomeDataSource localSource;

    public HomeDataRepository() {
        remoteSource = new HomeRemoteDataSource();
        localSource = new HomeLocalDataSource();
    }

    /**
     * These instance fields are never reset, so after any success on this repository, later
     * network failures report MSG_FAILED_WITH_CACHE.
     */
    private boolean cacheLoaded = false;
    private boolean networkLoaded = false;

    @Override
    public void loadHomeData(final int feedType, boolean isRefresh, final MallDataCallback<HomeDataBeanV2> callback) {
        // A refresh skips the cache and goes to the network only.
        if (!isRefresh && localSource != null) {
            localSource.loadHomeData(feedType, false, new MallDataCallback<HomeDataBeanV2>() {
                @Override
                public void onSuccess(HomeDataBeanV2 v) {
                    if (v != null) {
                        cacheLoaded = true;
                        // Keeps a cache result that arrives after the network result from
                        // replacing the fresher data in the caller.
                        if (!networkLoaded && callback != null) {
                            callback.onSuccess(v);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.e("HomeDataRepositoryV2", t.getMessage());
                }
            });
        }
        if (remoteSource != null) {
            remoteSource.loadHomeData(feedType, isRefresh, new MallDataCallback<HomeDataBeanV2>() {
                @Override
                public void onSuccess(HomeDataBeanV2 v) {
                    networkLoaded = true;
                    if (callback != null) {
                        callback.onSuccess(v);
                    }
                    // Saving goes to the local source, which stores the data as the next cached
                    // copy.
                    saveHomeData(v);
                    MallHomeMenuResourceManager.getInstance().setHomeEntryList(v.getEntryList());
                }

                @Override
                public void onFailure(Throwable t) {
                    if (callback != null) {
                        // Example: on a first load with an empty cache, a network failure gives
                        // MSG_FAILED_NO_CACHE. If the cache had already delivered data, the same
                        // failure gives MSG_FAILED_WITH_CACHE. In both cases the network error is
                        // the cause.
                        if (!cacheLoaded && !networkLoaded) {
                            callback.onFailure(new Throwable("MSG_FAILED_NO_CACHE", t));
                        } else {
                            callback.onFailure(new Throwable("MSG_FAILED_WITH_CACHE", t));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void loadFeedsData(final int feedType, final MallDataCallback<HomeFeedsVoBean> callback, int feedsABTest) {
        if (remoteSource != null) {
            remoteSource.loadFeedsData(feedType, new MallDataCallback<HomeFeedsVoBean>() {
                @Override
                public void onSuccess(HomeFeedsVoBean homeBaseBean) {
                    if (callback != null) {
                        if (homeBaseBean.codeType == 1) {
                            // A feed of a different type than requested, such as type 1 returned
                            // for a type 2 request, is reported as MSG_RESULT_NO_MATCH instead of
                            // being shown.
                            if (homeBaseBean != null && homeBaseBean.vo != null && homeBaseBean.vo.getFeedType() == feedType) {
                                callback.onSuccess(homeBaseBean);
                            } else {
                                Throwable t = new Throwable("MSG_RESULT_NO_MATCH");
                                callback.onFailure(t);
                            }
                        } else {
                            Throwable t = new Throwable("server response error!");
                            callback.onFailure(t);
                        }

                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            }, feedsABTest);
        }
    }

    @Override
    public void saveHomeData(HomeDataBeanV2 v) {
        if (localSource != null) {
            localSource.saveHomeData(v);
        }
    }

    /**
     * 是否已从网络加载到首页数据
     */
    public boolean isNetworkLoaded() {
        return networkLoaded;
    }
}
