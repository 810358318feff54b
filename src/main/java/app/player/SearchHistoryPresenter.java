/*
 * Feeds a search view from two sources: the server's search rank list, fetched asynchronously, and
 * the kept search histories, read synchronously. The lifecycle hooks do nothing, so a pending rank
 * request is not cancelled when the view stops.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.following.publish.model.SearchHistory;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.SearchRankList;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

public class SearchHistoryPresenter implements SearchHistoryContract.SearchHistoryPresenterApi{
    private SearchHistoryContract.SearchHistoryView viewRef;

    public SearchHistoryPresenter(SearchHistoryContract.SearchHistoryView view) {
        this.viewRef = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onClearHistory() {
        // Only a non-null response reaches the view, and only its items; a failure is ignored and
        // leaves the view unchanged.
        FollowingNetApi.loadSearchRanks(new ApiCallback<SearchRankList>() {
            @Override
            public void onSuccess(@Nullable SearchRankList ranks) {
                if (ranks != null) {
                    viewRef.showSearchRank(ranks.items);
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    @Override
    public void onSearchClicked() {
        // Read on the calling thread from the shared manager instance and passed straight to the
        // view.
        List<SearchHistory> searchHistories = SearchHistoryManager.getInstance().getHistories();
        viewRef.showSearchHistory(searchHistories);
    }
}
