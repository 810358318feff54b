package com.mall.ui.search;

import app.player.ApiCall;
import app.player.SearchHistoryStore;
import app.player.SearchSugRepository;

import com.mall.base.BasePresenter;
import com.mall.base.SafeCallback;
import com.mall.domain.search.sug.SearchSugBean;
import com.mall.domain.search.sug.SearchSugListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The old search's presenter: the search history of its type (1 goods, 2 shows, 3 one shop's
 * goods, the shop given as the request id) and the server's suggestions for a typed word.
 */
public class SearchPresenterImpl extends BasePresenter implements SearchContract.SearchPresenter {

    private static final int TYPE_SHOP = 3;

    private final SearchContract.SearchView2 view;
    private final SearchHistoryStore historyStore = new SearchHistoryStore();
    private final SearchSugRepository sugRepository = new SearchSugRepository();
    private int searchType;
    private long requestId;
    private ApiCall sugCall;

    public SearchPresenterImpl(SearchContract.SearchView2 view) {
        super(view);
        this.view = view;
    }

    @Override
    public void setSearchType(int type) {
        searchType = type;
    }

    @Override
    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    /** Asks the server for the suggestions of the word; a newer word cancels the older request. */
    @Override
    public void search(String word) {
        if (sugCall != null && sugCall.isRunning()) {
            sugCall.cancel();
        }
        Map<String, String> params = new HashMap<>();
        if (searchType == TYPE_SHOP) {
            params.put("shopId", String.valueOf(requestId));
        }
        sugCall = sugRepository.loadSugListWithParams(new SafeCallback<SearchSugListBean>(this) {
            @Override
            public void onSuccess2(SearchSugListBean data) {
                List<SearchSugBean> sugs = data == null || data.sugList == null ? new ArrayList<SearchSugBean>() : data.sugList;
                if (sugs.isEmpty()) {
                    view.showEmpty();
                }
                view.showGoodsSugs(sugs);
            }

            @Override
            public void onError(Throwable error) {
                view.showNetworkError();
            }
        }, word, searchType, params);
    }

    @Override
    public void searchWithBean(String url, SearchSugBean sugBean) {
        view.onSearchResult(url, sugBean);
    }

    @Override
    public void loadHistory() {
        view.showExhibitionSugs(new ArrayList<>(history()));
    }

    @Override
    public void loadDefaultSugs() {
        loadHistory();
    }

    @Override
    public void refresh() {
        loadHistory();
    }

    @Override
    public void removeHistory(SearchSugBean bean) {
        history().remove(bean);
        saveHistory();
        loadHistory();
    }

    @Override
    public void removeHistoryKeyword(String word) {
        for (SearchSugBean bean : history()) {
            if (bean.name != null && bean.name.equals(word)) {
                removeHistory(bean);
                return;
            }
        }
    }

    /** The chosen suggestion or word joins the history. */
    @Override
    public void selectSug(SearchSugBean bean) {
        addHistory(bean);
    }

    @Override
    public void addHistory(SearchSugBean bean) {
        if (searchType == TYPE_SHOP) {
            historyStore.addShopHistory(requestId, bean);
        } else {
            historyStore.addHistory(searchType, bean);
        }
        saveHistory();
    }

    @Override
    public void clearHistory() {
        history();
        if (searchType == TYPE_SHOP) {
            historyStore.clearShopHistory(requestId);
        } else {
            historyStore.clearHistory(searchType);
        }
        loadHistory();
    }

    @Override
    public void setActive() {
        super.setActive();
        if (sugCall != null) {
            sugCall.cancel();
        }
    }

    private List<SearchSugBean> history() {
        return searchType == TYPE_SHOP ? historyStore.getShopHistory(requestId) : historyStore.getHistory(searchType);
    }

    private void saveHistory() {
        if (searchType == TYPE_SHOP) {
            historyStore.saveShopHistory(requestId);
        } else {
            historyStore.saveHistory(searchType);
        }
    }
}
