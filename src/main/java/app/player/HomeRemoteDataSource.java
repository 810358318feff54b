/*
 * Loads the home index and feed pages from HomeApiService and keeps the next feed page number for
 * feed type 2. The index load and the feed loads share the static feedsPage. An index whose feeds
 * are type 2 sets it to 2, and each type 2 feed page that comes back raises it by one. Server
 * answers with a codeType other than 1 become failures. saveHomeData writes the home object to the
 * same preference key the local source reads.
 */
package app.player;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.bilibili.okretro.GeneralResponse;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.base.net.MallDataCallback;
import com.mall.domain.home2.bean.HomeBaseBean;
import com.mall.domain.home2.bean.HomeDataBeanV2;
import com.mall.domain.home2.bean.HomeFeedsVoBean;
import com.mall.ui.home2.HomeDataCache;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeRemoteDataSource implements HomeDataSource {
    /**
     * The field is static, so all instances share one counter, and each new instance resets it to
     * 1.
     */
    private static int feedsPage = 1;
    private final HomeApiService apiService;
    private final PageHelper commonParams;

    public HomeRemoteDataSource() {
        apiService = ServiceFactory.create(HomeApiService.class, MallContext.getInstance().createRouter().getSentinel());
        commonParams = new PageHelper();
        commonParams.init();
        feedsPage = 1;
    }

    @Override
    public void loadHomeData(final int feedType, boolean isRefresh, final MallDataCallback<HomeDataBeanV2> callback) {
        // commonParams.getParams() is passed as the cityCode query value, next to feedType.
        final ApiCall<GeneralResponse<HomeBaseBean>> call = apiService.loadHomeIndex(feedType, commonParams.getParams());
        call.enqueue(new MallApiCallback<HomeBaseBean>() {
            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onFailure(t);
                }
            }

            @Override
            public void onSuccess(@NonNull HomeBaseBean homeBaseBean) {
                if (callback != null) {
                    if (homeBaseBean.codeType == 1) {
                        callback.onSuccess(homeBaseBean.vo);

                        // The counter changes only after the callback has the data, and only when
                        // a callback exists and feeds are present.
                        if (homeBaseBean.vo != null && homeBaseBean.vo.getFeeds() != null) {
                            updateFeedsPage(feedType, homeBaseBean.vo.getFeeds().getFeedType(), false);
                        }
                    } else {
                        callback.onFailure(new Throwable("server response error!"));
                    }
                }
            }

        });
    }

    @Override
    public void loadFeedsData(final int feedType, final MallDataCallback<HomeFeedsVoBean> callback, int feedsABTest) {
        // Only type 2 feeds are paged; any other type always requests page 1. Example: after an
        // index with type 2 feeds, feedsPage is 2, so this asks for page 2, and a type 2 reply
        // moves it to 3.
        final int feedPage = feedType == 2 ? feedsPage : 1;
        // getParams fills cityCode, and feedsABTest is passed through unchanged.
        final ApiCall<GeneralResponse<HomeFeedsVoBean>> call = apiService.loadFeedsData(feedType, feedPage, commonParams.getParams(), feedsABTest);
        call.enqueue(new MallApiCallback<HomeFeedsVoBean>() {
            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onFailure(t);
                }
            }

            @Override
            public void onSuccess(@NonNull HomeFeedsVoBean homeBaseBean) {
                if (callback != null) {
                    if (homeBaseBean.codeType == 1) {
                        callback.onSuccess(homeBaseBean);

                        // 更新
                        if (homeBaseBean.vo != null) {
                            updateFeedsPage(feedType, homeBaseBean.vo.getFeedType(), true);
                        }
                    } else {
                        callback.onFailure(new Throwable("server response error!"));
                    }

                }
            }

        });
    }

    /**
     * 请求时候传入的type,以及返回数据里面的type,两个type要一致才可以做自增操作
     */
    private void updateFeedsPage(int requestFeedType, int responseFeedType, boolean isNext) {
        // Example: request type 2, reply type 2 and isNext true moves the page from 3 to 4.
        // Request type 2 with reply type 1 leaves it unchanged. isNext false with matching type 2
        // sets it to 2.
        if (requestFeedType == responseFeedType && responseFeedType == 2) {
            if (isNext) {
                feedsPage += 1;
            } else {
                feedsPage = 2;
            }
        }

    }

    @Override
    public void saveHomeData(final HomeDataBeanV2 v) {
        /**
         * 在后台线程写入缓存
         */
        Observable.create(new Action1<Emitter<HomeDataBeanV2>>() {
            @Override
            public void call(Emitter<HomeDataBeanV2> emitter) {
                try {
                    // Records whether v is the V2 layout in HomeDataCache before writing; a null v
                    // records false.
                    HomeDataCache.getInstance().setAbTestValue(v != null && v.isVersionV2());
                    String jsonStr = JSON.toJSONString(v);

                    PreferenceStore.getInstance().putString("MALL_HOME_VO_DATA_KEY_V2", jsonStr);
                    emitter.onCompleted();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }, Emitter.BackpressureMode.NONE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();

    }
}
