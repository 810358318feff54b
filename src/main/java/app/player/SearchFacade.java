/*
 * Gives search screens one entry point that combines local history through SearchHistoryStore with
 * hot-search and suggestion requests through the two repositories. The constructor creates every
 * dependency. The null checks return null or do nothing rather than call a dependency that is
 * absent.
 */
package app.player;

import com.mall.base.SafeCallback;
import com.mall.domain.search.sug.SearchHotListBean;
import com.mall.domain.search.sug.SearchSugBean;
import com.mall.domain.search.sug.SearchSugListBean;

import java.util.List;

public class SearchFacade {

    SearchHistoryStore historyStore;
    HotSearchRepository hotRepo;
    SearchSugRepository sugRepo;

    public SearchFacade() {
        historyStore = new SearchHistoryStore();
        hotRepo = new HotSearchRepository();
        sugRepo = new SearchSugRepository();
    }

    public void clearHistory(int type) {
        if (historyStore != null) {
            historyStore.clearHistory(type);
        }
    }

    public List<SearchSugBean> getSearchHistory() {
        // Returns the store's own cached list, so entries added later through addSearchHistory
        // also appear in a list obtained earlier.
        return historyStore != null ? historyStore.getAllHistory() : null;
    }

    public void addSearchHistory(SearchSugBean item) {
        if (historyStore != null) {
            // The item is inserted under its own type, and the cached list is then written under
            // the all-search key, which is the key that type 0 maps to.
            historyStore.addHistory(item.type, item);
            historyStore.saveHistory(0);
        }
    }

    public ApiCall loadHotSearch(SafeCallback<SearchHotListBean> callback) {
        return hotRepo != null ? hotRepo.loadHotSearch(callback) : null;
    }

    public ApiCall loadSugList(SafeCallback<SearchSugListBean> callback,String key) {
        // Uses the v2 suggestion request, which sends no type parameter.
        return sugRepo != null ? sugRepo.loadSugListAll(callback, key) : null;
    }
}
