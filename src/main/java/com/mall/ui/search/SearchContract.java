/*
 * Declares the contract between the search screen and its presenter. The presenter takes queries,
 * suggestion selection and history edits. The view receives goods and exhibition suggestion lists
 * and the final search URL.
 */
package com.mall.ui.search;

import com.mall.base.BaseView;
import com.mall.base.VisibilityState;
import com.mall.domain.search.sug.SearchSugBean;

import java.util.List;

public class SearchContract {

    /**
     * Presenter side; it also carries the active and inactive state from VisibilityState.
     */
    public interface SearchPresenter extends VisibilityState {

        void search(String word);

        void setRequestId(long requestId);

        void setSearchType(int type);

        void searchWithBean(String url, SearchSugBean sugBean);

        void loadHistory();

        void loadDefaultSugs();

        void refresh();

        void removeHistory(SearchSugBean bean);

        void removeHistoryKeyword(String word);

        void selectSug(SearchSugBean bean);

        void addHistory(SearchSugBean url);

        void clearHistory();
    }

    /**
     * View side; the presenter pushes suggestion lists and search results through it.
     */
    public interface SearchView2 extends BaseView<SearchPresenter> {

        void showGoodsSugs(List<SearchSugBean> list);

        void showExhibitionSugs(List<SearchSugBean> list);

        void onSearchResult(String uri, SearchSugBean bean);

    }

}
