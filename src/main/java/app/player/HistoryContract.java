/*
 * Defines the two sides of the history screen: View2 is driven by HistoryPresenter to switch
 * between list, empty and cached states and to show tabs and loading indicators, while Presenter
 * takes the screen's actions such as reload, tab change, paging and deletion.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.bilibili.app.history.model.HistoryData;
import com.bilibili.app.history.model.HistoryList;

import java.util.List;

public interface HistoryContract {
    interface View2 {
        void setListVisible(boolean show);

        void setEmptyVisible(boolean show);

        void setCachedVisible(boolean show);

        void showList(@NonNull HistoryList list);

        void showTabs(@NonNull List<HistoryData.Tab> tabs);

        void showLoading();

        void hideLoading();

        void showLoadError();

        void showLoadMore();

        void hideLoadMore();

        void showMessage(String message);

        void hideRefreshing();

        void stopRefreshing();

        /**
         * HistoryPresenter treats a null result here as the signal that its storage callbacks are
         * cancelled.
         */
        FragmentActivity getActivity();

    }

    interface Presenter {

        void reload();

        void refresh(boolean reset);

        void setTab(String tab);

        void loadMore();

        String getCurrentTab();

        void deleteItems(@NonNull HistoryList list);
    }
}
