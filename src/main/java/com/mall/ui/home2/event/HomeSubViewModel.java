package com.mall.ui.home2.event;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import app.player.ArticleLikeRepository;
import app.player.HomeDataRepository;

import com.mall.base.net.MallDataCallback;
import com.mall.domain.home2.bean.HomeFeedsBean;
import com.mall.domain.home2.bean.HomeFeedsVoBean;

/**
 * One feed tab of the mall home (HomeSubFragment): its pages of feeds from the repository, one
 * load at a time, and the articles' likes. A failed load hands on null feeds.
 */
public class HomeSubViewModel extends ViewModel {

    /** A page is being loaded. */
    public static final int LOAD_STATE_LOADING = 1;
    /** No load runs and another page may be asked for. */
    public static final int LOAD_STATE_IDLE = 2;
    /** The last page came back empty: there are no more. */
    public static final int LOAD_STATE_END = 3;

    private HomeDataRepository repository;
    private ArticleLikeRepository likeRepository;
    private int loadState = LOAD_STATE_IDLE;

    private final MutableLiveData<HomeFeedsBean> feedsData = new MutableLiveData<>();
    private final MutableLiveData<String> toastData = new MutableLiveData<>();

    public void setRepositories(HomeDataRepository repository, ArticleLikeRepository likeRepository) {
        this.repository = repository;
        this.likeRepository = likeRepository;
    }

    /** Loads the tab's next page, unless one is loading. */
    public void loadFeeds(int feedType, int feedsABTest) {
        if (repository == null || loadState == LOAD_STATE_LOADING) {
            return;
        }
        loadState = LOAD_STATE_LOADING;
        toastData.setValue("LOAD");
        repository.loadFeedsData(feedType, new MallDataCallback<HomeFeedsVoBean>() {
            @Override
            public void onSuccess(HomeFeedsVoBean data) {
                HomeFeedsBean feeds = data.vo;
                loadState = feeds.getList() == null || feeds.getList().isEmpty() ? LOAD_STATE_END : LOAD_STATE_IDLE;
                feedsData.postValue(feeds);
            }

            @Override
            public void onFailure(Throwable t) {
                loadState = LOAD_STATE_IDLE;
                feedsData.postValue(null);
            }
        }, feedsABTest);
    }

    /** The next page, asked for as the list reaches its end; none after the last. */
    public void loadMoreFeeds(int feedType, int feedsABTest) {
        if (loadState == LOAD_STATE_IDLE) {
            loadFeeds(feedType, feedsABTest);
        }
    }

    public void loadMore(int feedType, int feedsABTest) {
        loadMoreFeeds(feedType, feedsABTest);
    }

    /** The load again after a failure. */
    public void retryLoad(int feedType, int feedsABTest) {
        loadFeeds(feedType, feedsABTest);
    }

    /** Likes (type 1) or unlikes (type 2) an article. */
    public void sendEvent(String articleId, int type) {
        if (likeRepository != null) {
            likeRepository.likeArticle(articleId, type, null);
        }
    }

    public int getLoadState() {
        return loadState;
    }

    public MutableLiveData<HomeFeedsBean> getFeedsData() {
        return feedsData;
    }

    public MutableLiveData<String> getToastData() {
        return toastData;
    }
}
