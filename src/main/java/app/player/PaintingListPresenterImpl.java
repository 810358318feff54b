/*
 * Loads pages of 20 paintings for the list fragment, from either the ranking API or the
 * activity-card API, and tracks the next page in the inherited pageCount. Each load first calls
 * the inherited loadMore(refresh), then asks for page 0 on refresh or for pageCount otherwise.
 * Ranking results go to an inherited PageCallback. Activity-card results are handled here:
 * pull-to-refresh is re-enabled, and pageCount advances only on a non-null result.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.format.DateFormat;

import com.bilibili.bplus.painting.api.PaintingApi;
import com.bilibili.bplus.painting.api.entity.PaintingActivityCardData;
import com.bilibili.bplus.painting.api.entity.PaintingListItem;
import com.bilibili.okretro.ApiCallback;

public class PaintingListPresenterImpl extends PaintingListPresenter<PaintingListContract.PaintingListView> implements
        PaintingListContract.PaintingListPresenter {

    public PaintingListPresenterImpl(PaintingListContract.PaintingListView view) {
        super(view);
    }

    public void loadRankPaintings(int biz, int type, String start, String tag, int requestType, boolean refresh) {
        loadMore(refresh);
        int page = refresh ? 0 : pageCount;
        int pageSize = 20;
        // Only type 1 sends a request; for any other type, nothing follows loadMore.
        switch (type) {
            case 1:
                String timeType;
                // For example, requestType -2 asks for the monthly ranking, while 1 or -1 fall
                // back to "day".
                if (requestType == 7) {
                    timeType = "week";
                } else if (requestType == -2) {
                    timeType = "month";
                } else {
                    timeType = "day";
                }
                PaintingApi.fetchPaintingRankList(biz, start, timeType, (String) formatDate(System.currentTimeMillis()),
                        page
                        , pageSize, new PageCallback(refresh));
                break;
        }
    }

    /**
     * Formats the time as yyyy-MM-dd in the device's default time zone.
     */
    private CharSequence formatDate(long time) {
        return DateFormat.format("yyyy-MM-dd", time);
    }

    public void loadActivityCards(String pageName, int requestType, boolean refresh) {
        loadMore(refresh);
        int page = refresh ? 0 : pageCount;
        int pageSize = 20;
        PaintingApi.fetchPaintingActivityList(pageName, requestType, page, pageSize, new ApiCallback<PaintingActivityCardData>() {
            @Override
            public void onSuccess(@Nullable PaintingActivityCardData data) {
                // Both outcomes clear loading and re-enable refresh before the result is handled.
                loading = false;
                view.setRefreshEnabled(true);
                handleCardResult(refresh, data);
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                view.setRefreshEnabled(true);
                onPageError(e, refresh);
                if (refresh) {
                    view.hideRefresh();
                }
            }

            @Override
            public boolean isCancel() {
                return view == null || view.isViewAlive();
            }
        });
    }

    /**
     * A null result shows the empty state only on a first non-refresh load, and it leaves
     * pageCount unchanged.
     */
    private void handleCardResult(boolean refresh, PaintingActivityCardData data) {
        if (data == null) {
            if (pageCount == 0 && !refresh) {
                view.showEmpty();
            }
            return;
        }
        view.showLoading();
        view.showPaintings((int) data.total, PaintingListItem.buildActivityItems(data.content), refresh);

        // A refresh fetched page 0, so the next page is 1. For example, after pages 0 and 1,
        // pageCount is 2.
        if (refresh) {
            pageCount = 1;
        } else {
            pageCount = pageCount + 1;
        }
    }
}
