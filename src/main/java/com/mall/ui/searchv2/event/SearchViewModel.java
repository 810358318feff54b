/*
 * Holds the search page state for observers: a cached history list, live suggestion results, hot
 * searches and an empty flag, each in its own LiveData. The repository must be injected with
 * setRepository before any load call, because every loader uses it directly. loadCachedSugs fills
 * the history list synchronously. requestSug and requestHotSearch publish results from repository
 * callbacks. Only the suggestion call is tracked in pendingRequests, so a newer keyword can cancel
 * an older one.
 */
package com.mall.ui.searchv2.event;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;

import app.player.ApiCall;
import app.player.SearchFacade;

import com.mall.base.LifecycleBaseViewModel;
import com.mall.base.SafeCallback;
import com.mall.domain.search.sug.SearchHotBean;
import com.mall.domain.search.sug.SearchHotListBean;
import com.mall.domain.search.sug.SearchSugBean;
import com.mall.domain.search.sug.SearchSugListBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchViewModel extends LifecycleBaseViewModel {
    //控制Sug和Hot的三态
    //缓存的Sug
    private MutableLiveData<List<SearchSugBean>> cachedSugs = new MutableLiveData<>();
    //动态请求的sug
    private MutableLiveData<List<SearchSugBean>> sugResults = new MutableLiveData<>();
    //热搜
    private MutableLiveData<List<SearchHotBean>> hotResults = new MutableLiveData<>();
    //无数据空态
    private MutableLiveData<Boolean> emptyState = new MutableLiveData<>();

    /**
     * Null until setRepository runs; loadCachedSugs, requestSug and requestHotSearch would throw
     * NullPointerException before that.
     */
    private SearchFacade repository;
    //自动管理请求的关闭，需要手动加入到pendingRequests
    private Map<String, ApiCall> pendingRequests = new HashMap<>();

    public SearchViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<List<SearchSugBean>> getCachedSugs() {
        return cachedSugs;
    }

    /**
     * Acts only when a call is stored under the tag and it is running; an unknown tag does
     * nothing.
     */
    private void cancelRequest(String tag) {
        if (pendingRequests.get(tag) != null && pendingRequests.get(tag).isRunning()) {
            pendingRequests.get(tag).cancel();
        }
    }

    /**
     * A null or zero-size history sets emptyState true and leaves cachedSugs at its previous
     * value. Otherwise the list is published first and the flag cleared second. Both use setValue,
     * which LiveData only allows on the main thread.
     */
    public void loadCachedSugs() {
        List<SearchSugBean> searchHistroies = repository.getSearchHistory();
        if (searchHistroies == null || searchHistroies.size() == 0) {
            emptyState.setValue(true);
        } else {
            cachedSugs.setValue(searchHistroies);
            emptyState.setValue(false);
        }
    }

    public void requestSug(String keyword) {
        // The tag is fixed, so at most one suggestion call is tracked. A still-running call for
        // the previous keyword is cancelled, and the put below replaces its map entry with the new
        // call.
        String requestSearchSug = "requestSearchSug";
        cancelRequest(requestSearchSug);
        ApiCall apiCall = repository.loadSugList(new SafeCallback(this) {

            @Override
            public void onSuccess2(Object result) {
                handleSugResult((SearchSugListBean) result);
            }

            // A null bean, a null sugList and an empty sugList all publish null, so observers get
            // null rather than an empty list when there are no suggestions.
            public void handleSugResult(SearchSugListBean listBean) {
                if (listBean == null || listBean.sugList == null || listBean.sugList.size() == 0) {
                    sugResults.setValue(null);
                } else {
                    sugResults.setValue(listBean.sugList);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failure publishes null, the same value as an empty result.
                sugResults.setValue(null);
            }
        }, keyword);
        pendingRequests.put(requestSearchSug, apiCall);
    }

    public void requestHotSearch() {
        // This call is not stored in pendingRequests, so repeated hot-search requests are never
        // cancelled against each other.
        repository.loadHotSearch(new SafeCallback(this) {

            @Override
            public void onSuccess2(Object result) {
                handleHotResult((SearchHotListBean) result);
            }

            public void handleHotResult(SearchHotListBean listBean) {
                if (listBean == null || listBean.hotBeanList == null || listBean.hotBeanList.size() == 0) {
                    hotResults.setValue(null);
                } else {
                    hotResults.setValue(listBean.hotBeanList);
                }
            }

            // Errors leave hotResults unchanged, so an earlier hot list keeps its value.
            @Override
            public void onError(Throwable e) {}
        });
    }

    public void setRepository(SearchFacade repository) {
        this.repository = repository;
    }

    public SearchFacade getRepository() {
        return repository;
    }

    public MutableLiveData<List<SearchSugBean>> getSugResults() {
        return sugResults;
    }

    public MutableLiveData<List<SearchHotBean>> getHotResults() {
        return hotResults;
    }

    public MutableLiveData<Boolean> getEmptyState() {
        return emptyState;
    }

}
