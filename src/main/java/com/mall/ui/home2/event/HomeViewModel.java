package com.mall.ui.home2.event;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import app.player.HomeDataRepository;

import com.mall.base.net.MallDataCallback;
import com.mall.domain.home2.bean.HomeBlockBean;
import com.mall.domain.home2.bean.HomeDataBeanV2;
import com.mall.domain.home2.bean.HomeEntryListBean;
import com.mall.domain.home2.bean.HomeFeedsBean;
import com.mall.domain.home2.bean.HomeFloatingBean;
import com.mall.domain.home2.bean.HomeGuideBean;
import com.mall.domain.home2.bean.HomeNoticeBean;
import com.mall.domain.home2.bean.HomeSearchUrlBean;
import com.mall.domain.home2.bean.HomeSplashBean;

import java.util.List;

/**
 * The mall home's data (HomeFragmentV2): the home index from the repository (its cache first, then
 * the network), handed out part by part, and the page's load state ("LOAD", "FINISH", "ERROR").
 */
public class HomeViewModel extends ViewModel {

    /** How long loaded home data stays fresh before showing the page loads it again. */
    static final long STALE_AFTER_MS = 30 * 60 * 1000L;

    private HomeDataRepository repository;
    private HomeDataBeanV2 lastData;
    private long loadedAt;

    private final MutableLiveData<String> statusData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingData = new MutableLiveData<>();
    private final MutableLiveData<HomeDataBeanV2> homeDataLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<HomeBlockBean>> blocksData = new MutableLiveData<>();
    private final MutableLiveData<HomeDataBeanV2> feedTabsData = new MutableLiveData<>();
    private final MutableLiveData<List<HomeEntryListBean>> entriesData = new MutableLiveData<>();
    private final MutableLiveData<HomeSearchUrlBean> searchUrlData = new MutableLiveData<>();
    private final MutableLiveData<HomeDataBeanV2> homeData = new MutableLiveData<>();
    private final MutableLiveData<List<HomeNoticeBean>> noticesData = new MutableLiveData<>();
    private final MutableLiveData<HomeFeedsBean> feedsData = new MutableLiveData<>();
    private final MutableLiveData<HomeGuideBean> guideData = new MutableLiveData<>();
    private final MutableLiveData<HomeSplashBean> splashData = new MutableLiveData<>();
    private final MutableLiveData<HomeFloatingBean> floatingData = new MutableLiveData<>();

    public void setRepository(HomeDataRepository repository) {
        this.repository = repository;
    }

    /** The first load: the page's loading state until data (cached or fresh) comes. */
    public void refresh() {
        if (lastData == null) {
            statusData.setValue("LOAD");
        }
        load(0, false);
    }

    /** A pull to refresh: the network's data for the selected feed tab. */
    public void reload(int feedType) {
        loadingData.setValue(true);
        load(feedType, true);
    }

    public void forceReload(int feedType) {
        reload(feedType);
    }

    /** Loads again when the data is older than STALE_AFTER_MS; true when it does. */
    public boolean autoRefreshIfStale(int feedType) {
        if (loadedAt > 0 && System.currentTimeMillis() - loadedAt > STALE_AFTER_MS) {
            forceReload(feedType);
            return true;
        }
        return false;
    }

    /** Hands the last data's guide and splash on again, for the page to show when they are due. */
    public void showSplashOrGuide() {
        if (lastData != null) {
            guideData.setValue(firstGuide(lastData));
            splashData.setValue(lastData.getHomeSplashData());
        }
    }

    private void load(int feedType, boolean isRefresh) {
        if (repository == null) {
            return;
        }
        repository.loadHomeData(feedType, isRefresh, new MallDataCallback<HomeDataBeanV2>() {
            @Override
            public void onSuccess(HomeDataBeanV2 data) {
                loadingData.postValue(false);
                if (data == null) {
                    statusData.postValue(lastData == null ? "EMPTY" : "FINISH");
                    return;
                }
                lastData = data;
                loadedAt = System.currentTimeMillis();
                statusData.postValue("FINISH");
                homeDataLiveData.postValue(data);
                blocksData.postValue(data.getBlocks());
                feedTabsData.postValue(data);
                entriesData.postValue(data.getEntryList());
                searchUrlData.postValue(data.getSearchUrl());
                homeData.postValue(data);
                noticesData.postValue(data.getNoticeList());
                feedsData.postValue(data.getFeeds());
                guideData.postValue(firstGuide(data));
                splashData.postValue(data.getHomeSplashData());
                floatingData.postValue(data.getFloating());
            }

            @Override
            public void onFailure(Throwable t) {
                loadingData.postValue(false);
                // the repository says whether anything is on screen (MSG_FAILED_WITH_CACHE)
                boolean shown = lastData != null || (t != null && "MSG_FAILED_WITH_CACHE".equals(t.getMessage()));
                statusData.postValue(shown ? "FINISH" : "ERROR");
            }
        });
    }

    private static HomeGuideBean firstGuide(HomeDataBeanV2 data) {
        List<HomeGuideBean> guides = data.getHomeGuideList();
        return guides == null || guides.isEmpty() ? null : guides.get(0);
    }

    public MutableLiveData<String> getStatusData() {
        return statusData;
    }

    public MutableLiveData<Boolean> getLoadingData() {
        return loadingData;
    }

    public MutableLiveData<HomeDataBeanV2> getHomeDataLiveData() {
        return homeDataLiveData;
    }

    public MutableLiveData<List<HomeBlockBean>> getBlocksData() {
        return blocksData;
    }

    public MutableLiveData<HomeDataBeanV2> getFeedTabsData() {
        return feedTabsData;
    }

    public MutableLiveData<List<HomeEntryListBean>> getEntriesData() {
        return entriesData;
    }

    public MutableLiveData<HomeSearchUrlBean> getSearchUrlData() {
        return searchUrlData;
    }

    public MutableLiveData<HomeDataBeanV2> getHomeData() {
        return homeData;
    }

    public MutableLiveData<List<HomeNoticeBean>> getNoticesData() {
        return noticesData;
    }

    public MutableLiveData<HomeFeedsBean> getFeedsData() {
        return feedsData;
    }

    public MutableLiveData<HomeGuideBean> getGuideData() {
        return guideData;
    }

    public MutableLiveData<HomeSplashBean> getSplashData() {
        return splashData;
    }

    public MutableLiveData<HomeFloatingBean> getFloatingData() {
        return floatingData;
    }
}
