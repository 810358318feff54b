package com.mall.ui.blindbox.event;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import app.player.BlindBoxInitRequest;

import com.mall.base.net.MallDataCallback;
import com.mall.domain.blindbox.bean.BlindBoxBannerBean;
import com.mall.domain.blindbox.bean.BlindBoxBottomButtonsBean;
import com.mall.domain.blindbox.bean.BlindBoxDataBean;
import com.mall.domain.blindbox.bean.BlindBoxEntryListBean;
import com.mall.domain.blindbox.bean.BlindBoxFeedsListBean;
import com.mall.domain.blindbox.bean.BlindBoxFeedsVoBean;
import com.mall.domain.blindbox.bean.BlindBoxFilterLabelBean;
import com.mall.domain.blindbox.bean.BlindBoxGameRuleBean;
import com.mall.domain.blindbox.bean.BlindBoxTitleBean;
import com.mall.ui.blindbox.view.BlindBoxHeaderUIDelegate;

import java.util.List;

/**
 * The blind box page's data (BlindBoxFragment): its index handed out part by part, the feeds of the
 * selected label page by page, and the page's state ("LOAD", "FINISH", "ERROR", and "FEEDS_LOAD",
 * "FEEDS_EMPTY", "FEEDS_ERROR" for the feeds alone).
 */
public class BlindBoxViewModel extends ViewModel {

    /** Load-more states: a page is on its way, no page is left, the next page may be asked for. */
    public static final int LOAD_MORE_LOADING = 1;
    public static final int LOAD_MORE_END = 0;
    public static final int LOAD_MORE_READY = 2;

    private BlindBoxInitRequest request;
    private int loadMoreState = LOAD_MORE_END;

    private final MutableLiveData<Boolean> refreshingData = new MutableLiveData<>();
    private final MutableLiveData<String> stateData = new MutableLiveData<>();
    private final MutableLiveData<List<BlindBoxEntryListBean>> entryListData = new MutableLiveData<>();
    private final MutableLiveData<String> toolbarTitleData = new MutableLiveData<>();
    private final MutableLiveData<BlindBoxTitleBean> titleData = new MutableLiveData<>();
    private final MutableLiveData<BlindBoxGameRuleBean> gameRuleData = new MutableLiveData<>();
    private final MutableLiveData<List<BlindBoxFilterLabelBean>> filterLabelsData = new MutableLiveData<>();
    private final MutableLiveData<BlindBoxFeedsListBean> firstPageFeedsData = new MutableLiveData<>();
    private final MutableLiveData<BlindBoxFeedsListBean> moreFeedsData = new MutableLiveData<>();
    private final MutableLiveData<List<BlindBoxBottomButtonsBean>> bottomButtonsData = new MutableLiveData<>();
    private final MutableLiveData<String> popupTextData = new MutableLiveData<>();
    private final MutableLiveData<Integer> abTestData = new MutableLiveData<>();
    private final MutableLiveData<BlindBoxBannerBean> bannerData = new MutableLiveData<>();

    public void setRequest(BlindBoxInitRequest request) {
        this.request = request;
    }

    /** The first load: the page's loading state until the index comes. */
    public void loadData() {
        stateData.setValue("LOAD");
        loadIndex(false);
    }

    /** A pull to refresh: the index again, with the feeds of the given label's first page. */
    public void refresh(String feedStr) {
        refreshingData.setValue(true);
        loadIndex(feedStr, true);
    }

    private void loadIndex(boolean isRefresh) {
        loadIndex(null, isRefresh);
    }

    private void loadIndex(String feedStr, boolean isRefresh) {
        if (request == null) {
            return;
        }
        request.getSource().loadIndex(feedStr, isRefresh, new MallDataCallback<BlindBoxDataBean>() {
            @Override
            public void onSuccess(BlindBoxDataBean data) {
                refreshingData.postValue(false);
                if (data == null) {
                    stateData.postValue("ERROR");
                    return;
                }
                stateData.postValue("FINISH");
                entryListData.postValue(data.getEntryList());
                toolbarTitleData.postValue(data.getTitle());
                titleData.postValue(data.getBlindBoxTitle());
                gameRuleData.postValue(data.getGameRule());
                filterLabelsData.postValue(data.getHotWords());
                bottomButtonsData.postValue(data.getBottomButtons());
                popupTextData.postValue(data.getPopup());
                abTestData.postValue(data.isNewHeader() ? BlindBoxHeaderUIDelegate.AbTest.NEW.getValue()
                        : BlindBoxHeaderUIDelegate.AbTest.OLD.getValue());
                if (data.getBanner() != null) {
                    bannerData.postValue(data.getBanner());
                }
                onFirstPage(data.getFeeds());
            }

            @Override
            public void onFailure(Throwable t) {
                refreshingData.postValue(false);
                stateData.postValue("ERROR");
            }
        });
    }

    /** The first page of a label's feeds, the list hidden behind the feeds' loading state. */
    public void loadFeeds(String feedStr) {
        stateData.setValue("FEEDS_LOAD");
        reloadFeeds(feedStr);
    }

    /** The first page of a label's feeds again. */
    public void reloadFeeds(final String feedStr) {
        if (request == null) {
            return;
        }
        loadMoreState = LOAD_MORE_LOADING;
        request.getSource().loadFeeds(feedStr, new MallDataCallback<BlindBoxFeedsVoBean>() {
            @Override
            public void onSuccess(BlindBoxFeedsVoBean data) {
                BlindBoxFeedsListBean feeds = data == null ? null : data.vo;
                if (feeds != null) {
                    feeds.setFeedStr(feedStr);
                }
                onFirstPage(feeds);
            }

            @Override
            public void onFailure(Throwable t) {
                loadMoreState = LOAD_MORE_READY;
                stateData.postValue("FEEDS_ERROR");
            }
        }, true);
    }

    private void onFirstPage(BlindBoxFeedsListBean feeds) {
        boolean empty = feeds == null || feeds.getList() == null || feeds.getList().isEmpty();
        loadMoreState = empty ? LOAD_MORE_END : LOAD_MORE_READY;
        stateData.postValue(empty ? "FEEDS_EMPTY" : "FINISH");
        firstPageFeedsData.postValue(feeds);
    }

    /** The label's next page, when one may be asked for. */
    public void loadMoreFeeds(final String feedStr) {
        if (request == null || loadMoreState != LOAD_MORE_READY) {
            return;
        }
        loadMoreState = LOAD_MORE_LOADING;
        request.getSource().loadFeeds(feedStr, new MallDataCallback<BlindBoxFeedsVoBean>() {
            @Override
            public void onSuccess(BlindBoxFeedsVoBean data) {
                BlindBoxFeedsListBean feeds = data == null ? null : data.vo;
                boolean empty = feeds == null || feeds.getList() == null || feeds.getList().isEmpty();
                loadMoreState = empty ? LOAD_MORE_END : LOAD_MORE_READY;
                if (feeds != null) {
                    feeds.setFeedStr(feedStr);
                }
                moreFeedsData.postValue(feeds);
            }

            @Override
            public void onFailure(Throwable t) {
                loadMoreState = LOAD_MORE_READY;
                moreFeedsData.postValue(null);
            }
        }, false);
    }

    public int getLoadMoreState() {
        return loadMoreState;
    }

    public MutableLiveData<Boolean> getRefreshingData() {
        return refreshingData;
    }

    public MutableLiveData<String> getStateData() {
        return stateData;
    }

    public MutableLiveData<List<BlindBoxEntryListBean>> getEntryListData() {
        return entryListData;
    }

    public MutableLiveData<String> getToolbarTitleData() {
        return toolbarTitleData;
    }

    public MutableLiveData<BlindBoxTitleBean> getTitleData() {
        return titleData;
    }

    public MutableLiveData<BlindBoxGameRuleBean> getGameRuleData() {
        return gameRuleData;
    }

    public MutableLiveData<List<BlindBoxFilterLabelBean>> getFilterLabelsData() {
        return filterLabelsData;
    }

    public MutableLiveData<BlindBoxFeedsListBean> getFirstPageFeedsData() {
        return firstPageFeedsData;
    }

    public MutableLiveData<BlindBoxFeedsListBean> getMoreFeedsData() {
        return moreFeedsData;
    }

    public MutableLiveData<List<BlindBoxBottomButtonsBean>> getBottomButtonsData() {
        return bottomButtonsData;
    }

    public MutableLiveData<String> getPopupTextData() {
        return popupTextData;
    }

    public MutableLiveData<Integer> getAbTestData() {
        return abTestData;
    }

    public MutableLiveData<BlindBoxBannerBean> getBannerData() {
        return bannerData;
    }
}
