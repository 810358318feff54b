/*
 * Implements one search tab's list page, which shows either default suggestions or search results
 * in a swipe-refresh list. It builds its own presenter for the search type given in its arguments,
 * and the presenter calls back into it through the view contract. Switching between suggestions
 * and results swaps the list adapter. Goods lists land in the result adapter and exhibition lists
 * land in the suggestion adapter. The parent tab page passes in the shared search field so a
 * finished search can hide it.
 */
package com.mall.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.mall.ui.base.HeaderFooterAdapter;
import app.player.ResourceIds10;
import app.player.ThemePreferences;
import app.player.UiUtils;

import com.mall.domain.search.sug.SearchSugBean;
import com.mall.ui.base.MallSwiperRefreshFragment;

import java.util.List;

/**
 * Fragment,显示搜索联想词，搜索结果
 */

public class SearchFragment extends MallSwiperRefreshFragment implements SearchContract.SearchView2 {

    private SearchSugAdapter sugAdapter;
    private SearchResultAdapter searchResultAdapter;
    private SearchContract.SearchPresenter presenter;
    private SearchTipsHolder tipsView;
    private int searchType;
    private EditText searchEdit;

    public SearchFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type comes from the arguments first, then from saved state; it stays 0 if neither is
        // present.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            searchType = getArguments().getInt("type");
        } else if (savedInstanceState != null) {
            searchType = savedInstanceState.getInt("type");
        }
        // The presenter is set to inactive right after it gets its type; onDestroyView sets it
        // active again, and showData can later replace it.
        presenter = new SearchPresenterImpl(this);
        presenter.setSearchType(searchType);
        presenter.setInactive();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("type", searchType);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View noTicketsViews = view.findViewById(ResourceIds10.IdRes2.search_tips_views);
        if (ThemePreferences.isLightTheme(getActivity()) && getSwipeRefreshLayout() != null) {
            getSwipeRefreshLayout().setBackgroundColor(UiUtils.getColor(ResourceIds10.ColorRes2.mall_base_view_bg_night));
        }
        tipsView = new SearchTipsHolder(noTicketsViews);
        // Each new view starts on the default suggestions, which also clears any tips state.
        showDefaultSugs();
    }

    public boolean isHeaderEnabled() {
        return false;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean hasMoreData() {
        return false;
    }

    @Override
    protected HeaderFooterAdapter createAdapter() {
        // The adapter built here is the same object showDefaultSugs later reuses, so the initial
        // list and the default-suggestion list share one adapter.
        sugAdapter = new SearchSugAdapter(getActivity(), 1);
        return sugAdapter;
    }

    @Override
    protected void onLoadMore() {
    }

    /**
     * Hides the tips, swaps in a result adapter created on first use, and asks the presenter to
     * search; lists come back through showGoodsSugs.
     */
    public void showSearchResults(String word) {
        resetTips();
        if (searchResultAdapter == null) {
            searchResultAdapter = new SearchResultAdapter(getActivity(), 1);
        }
        replaceAdapter(searchResultAdapter);
        if (presenter != null) {
            presenter.search(word);
        }
    }

    /**
     * Mirrors showSearchResults for the suggestion adapter and asks the presenter for default
     * suggestions.
     */
    public void showDefaultSugs() {
        resetTips();
        if (sugAdapter == null) {
            sugAdapter = new SearchSugAdapter(getActivity(), 1);
        }
        replaceAdapter(sugAdapter);
        if (presenter != null) {
            presenter.loadDefaultSugs();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.setActive();
        }
        super.onDestroyView();
    }

    public void setSearchEdit(EditText mSearchEdit) {
        this.searchEdit = mSearchEdit;
    }

    @Override
    public void showData(SearchContract.SearchPresenter p) {
        presenter = p;
    }

    @Override
    public void onSearchResult(String url, SearchSugBean bean) {
        // After a submitted search, records the bean in history, shows the URL as a toast, hides
        // the shared search field and stops the refresh indicator.
        addSugHistory(bean);
        showToast(url);
        if (searchEdit != null) {
            UiUtils.hideView(searchEdit);
        }
        finishRefreshing();
    }

    /**
     * 调用presenter里面的方法，添加到搜索历史中
     */
    public void addSugHistory(SearchSugBean bean) {
        if (presenter != null) {
            presenter.addHistory(bean);
        }
    }

    @Override
    public void showRetry() {
    }

    @Override
    public void showLoading() {
        if (tipsView != null) {
            tipsView.showLoading();
        }
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showNetworkError() {
    }

    @Override
    public void showLoadingMessage(String message) {
        UiUtils.showToast(message);
    }

    @Override
    public void showEmpty() {
        if (tipsView != null) {
            tipsView.showEmpty();
        }
    }

    public void resetTips() {
        if (tipsView != null) {
            tipsView.hide();
        }
    }

    @Override
    public void showToast(String msg) {
        showToastMessage(msg);
    }

    @Override
    public void showGoodsSugs(List<SearchSugBean> list) {
        // Nothing happens until showSearchResults has created the result adapter.
        if (searchResultAdapter != null) {
            searchResultAdapter.setData(list, presenter);
            searchResultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showExhibitionSugs(List<SearchSugBean> list) {
        // Exhibition lists are bound to the suggestion adapter, along with the presenter the
        // adapter calls back into.
        if (sugAdapter != null) {
            sugAdapter.setData(list, presenter);
            sugAdapter.notifyDataSetChanged();
        }
    }

    public String getSourceName() {
        return null;
    }

    @Override
    public Bundle getPageViewExtras() {
        return null;
    }

}
