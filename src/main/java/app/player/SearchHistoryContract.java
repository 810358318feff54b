package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.following.publish.model.SearchHistory;
import com.bilibili.bplus.followingcard.net.entity.SearchRank;

import java.util.List;

/**
 * The following search's preview (SearchPreviewFragment): its view shows the hot searches and the
 * user's past searches, its presenter (SearchHistoryPresenter) loads them.
 */
public class SearchHistoryContract {

    public interface SearchHistoryView {
        void showSearchRank(@Nullable List<SearchRank> searchRanks);

        void showSearchHistory(List<SearchHistory> histories);
    }

    public interface SearchHistoryPresenterApi extends LifecycleCallback {
        /** Loads the hot searches. */
        void onClearHistory();

        /** Reads the stored search history. */
        void onSearchClicked();
    }
}
