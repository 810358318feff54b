/*
 * Callbacks a paged painting list screen offers its presenter: receiving items with a loadMore
 * flag, plus switches for refresh, loading, empty and error states.
 */
package app.player;

import java.util.List;

import com.bilibili.bplus.painting.api.entity.PaintingListItem;

public interface PaintingListView extends PaintingContract.View2 {
    void showItems(List<PaintingListItem> list, boolean loadMore);

    void setRefreshEnabled(boolean enabled);

    void showContent();

    void showLoading();

    void hideRefresh();

    void showEmpty();

    void showError();

    boolean isViewAlive();
}
