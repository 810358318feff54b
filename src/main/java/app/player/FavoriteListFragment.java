/*
 * Shows the signed-in user's favorite columns as a paged list. onViewCreated wraps the adapter so
 * that the inherited loading view sits as a header. The first time the fragment becomes visible,
 * refresh requests page 1, and the base class's load-more hook then fetches further pages of 20
 * items. The two callback fields share the page counter and the isLoading, hasData and hasLoaded
 * flags with the load methods. Together these decide when another page may be requested and when
 * the empty, error or end-of-list state appears. Visibility changes also register and unregister a
 * page-view report listener.
 */
package app.player;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.column.api.response.BaseListItemsData;
import com.bilibili.column.api.response.Column;
import com.bilibili.column.api.response.ColumnFavorite;
import com.bilibili.column.api.service.ColumnFavoriteService;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.base.BaseListFragment;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.List;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;

public class FavoriteListFragment extends BaseListFragment implements TrackablePage, ItemPagerAdapter2.FragmentFactory {

    /**
     * Page number of the last request sent. loadFirstPage resets it to 1 and loadNextPage
     * increments it before sending, so after the first page the next request asks for page 2.
     */
    private int page = 0;
    private HeaderAdapter2 wrapperAdapter;
    private ColumnFavoriteAdapter adapter;
    /**
     * Set before each request is queued and cleared by every callback method, including isCancel.
     * It stops loadFirstPage from sending a duplicate request, and it makes hasMoreData report
     * false while a request is pending.
     */
    private boolean isLoading;
    /**
     * Becomes true only on a first-page success and is never reset, so later visibility changes no
     * longer trigger an automatic refresh.
     */
    private boolean hasLoaded = false;
    private boolean hasData;
    private ColumnEventBus statsHelper;

    @Override
    public void onCreate(@Nullable Bundle saved) {
        super.onCreate(saved);
        statsHelper = ColumnEventBus.getInstance();
    }

    @Override
    public void onViewCreated(RecyclerView view, @Nullable Bundle saved) {
        super.onViewCreated(view, saved);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setRecycleChildrenOnDetach(true);
        view.setLayoutManager(layoutManager);

        // 12dp converted to pixels for the current display is the spacing passed to the grid
        // decoration.
        int dp12 = ColumnUtils.dpToPx(getApplicationContext(), 12);
        view.addItemDecoration(new GridSpacingItemDecoration(dp12) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                          RecyclerView.State state) {
                // The loading header gets no spacing; outRect is left as the RecyclerView passed
                // it in.
                if (view == loadingView) {
                    return;
                }
                super.getItemOffsets(outRect, view, parent, state);
            }
        });

        // The adapters are fields created only once, so a recreated view reuses them and keeps the
        // items already loaded.
        if (adapter == null) {
            adapter = new ColumnFavoriteAdapter(getActivity()) {
                @Override
                public String ensureLoggedIn() {
                    return ColumnEventBus.ColumnUrls.FAVORITE_PAGE;
                }
            };
            adapter.setSelectable(true);
            adapter.setListener(new ColumnFavoriteAdapter.ColumnClickListener() {

                @Override
                public void onColumnClick(Column column) {
                    // If a click leaves the adapter with no items, the list switches to the same
                    // empty tips shown for an empty first page, and load-more is disabled.
                    if (adapter != null && adapter.getItemCount() == 0) {
                        hasData = false;
                        hideLoadingView();
                        showEmptyTips();
                    }
                }
            });
        }
        if (wrapperAdapter == null) {
            wrapperAdapter = new HeaderAdapter2(adapter);
            // Because loadingView is the header, it sits before all favorites; showEmptyState
            // later reuses it to show the end-of-list text.
            wrapperAdapter.addHeaderView(loadingView);
        }
        view.setAdapter(wrapperAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getRecyclerView() != null) {
            // The adapters outlive the view, so detaching here stops the retained adapter from
            // holding the destroyed RecyclerView.
            getRecyclerView().setAdapter(null);
        }
    }

    @Override
    protected boolean hasMoreData() {
        // Only reports whether a request is in flight; whether more pages may load at all is
        // decided by isLoadingEnabled.
        return !isLoading;
    }

    @Override
    protected boolean isLoadingEnabled() {
        // Load-more needs at least one first-page success and a last response that had items. An
        // empty or failed response clears hasData and stops paging until a refresh.
        return hasData && hasLoaded;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadFirstPage();
    }

    @Override
    protected void onLoadMore() {
        loadNextPage();
    }

    private void refresh() {
        setRefreshStart();
        hideLoadingView();
        loadFirstPage();
    }

    private void loadFirstPage() {
        // A pending request wins: the refresh indicator is stopped instead of queuing a second
        // request.
        if (isLoading) {
            setRefreshCompleted();
            return;
        }

        // Set before the answer arrives; the first-page callback clears it again on an empty or
        // failing response.
        hasData = true;
        isLoading = true;
        page = 1;
        String accessKey = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
        getFavoriteService().getColumnFavoriteList(accessKey, page, 20).enqueue(firstPageCallback);
    }

    private void loadNextPage() {
        isLoading = true;
        // The page is advanced before sending; nextPageCallback.onError steps it back, so a retry
        // asks for the same page.
        page = page + 1;
        showLoadingState();
        String accessKey = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
        getFavoriteService().getColumnFavoriteList(accessKey, page, 20).enqueue(nextPageCallback);
    }

    public ColumnFavoriteService getFavoriteService() {
        return ServiceLocator.getService(ColumnFavoriteService.class);
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisible) {
        if (isVisible) {
            //initialize statsEventBus listener
            statsHelper.register(new ColumnEventBus.Listener() {
                @Override
                public void onEvent() {
                    ColumnEventBus.report(ColumnEventBus.ColumnUrls.FAVORITE_PAGE, "0", "0", "0");
                }
            });

            // Only the first show fetches data automatically; afterwards new data comes from
            // pull-to-refresh or paging.
            if (!hasLoaded) {
                refresh();
            }
        } else {
            statsHelper.unregister();
        }
    }

    @Override
    public void showEmptyState() {
        // End-of-list state: the header stays visible with its spinner hidden, its click listener
        // removed and its text set to the no-more-data tip.
        if (loadingView != null) {
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(R.id.loading).setVisibility(View.GONE);
            TextView textView = (TextView) loadingView.findViewById(R.id.text1);
            textView.setText(R.string.column_list_no_data_tips2);
        }
    }

    @Override
    public void showEmptyTips() {
        // mLoadingView is the base class's full-page tips view, separate from the header
        // loadingView; it gets the empty image and the favorites-specific text.
        showEmptyTips(R.drawable.img_holder_empty_style3);
        if (mLoadingView != null) {
            mLoadingView.setTipsText(R.string.column_fav_no_data_tips);
        }
    }

    @Override
    public void showErrorTips() {
        super.showErrorTips();
        if (mLoadingView != null) {
            mLoadingView.setImageResource(R.drawable.img_holder_error_style1);
            mLoadingView.setTipsText(R.string.column_fav_loading_error);
        }
    }

    //////////// callback

    public OkRetroGeneralCallback<GeneralResponse<BaseListItemsData<ColumnFavorite>>> firstPageCallback = new OkRetroGeneralCallback<GeneralResponse<BaseListItemsData<ColumnFavorite>>>() {

        @Override
        public void onSuccess(GeneralResponse<BaseListItemsData<ColumnFavorite>> data) {
            // The flags are cleared before the body is checked, so even an empty response ends
            // loading and sets hasLoaded.
            isLoading = false;
            hasLoaded = true;
            setRefreshCompleted();
            hideLoading();
            // A null at any level or an empty list counts as no favorites: the adapter is emptied,
            // load-more is disabled and the empty tips replace the list.
            if (data == null || data.data == null
                    || data.data.list == null || data.data.list.isEmpty()) {
                adapter.clearColumns();
                hasData = false;
                hideLoadingView();
                showEmptyTips();
                return;
            }
            List<ColumnFavorite> list = data.data.list;
            // The first page replaces whatever the adapter held, while later pages append.
            adapter.setColumns(list);
            hasData = true;
        }

        @Override
        public void onError(Throwable t) {
            isLoading = false;
            // A failed first page empties the list and disables load-more. hasLoaded is left as it
            // was, so if no load has succeeded yet, the next show retries.
            hasData = false;
            setRefreshCompleted();
            adapter.clearColumns();
            hideLoadingView();
            showErrorTips();
        }

        @Override
        public boolean isCancel() {
            // Clearing isLoading here lets a later load start if this request is dropped; the
            // result of activityDie decides the cancel.
            isLoading = false;
            return activityDie();
        }
    };

    public OkRetroGeneralCallback<GeneralResponse<BaseListItemsData<ColumnFavorite>>> nextPageCallback = new OkRetroGeneralCallback<GeneralResponse<BaseListItemsData<ColumnFavorite>>>() {

        @Override
        public void onSuccess(GeneralResponse<BaseListItemsData<ColumnFavorite>> data) {
            isLoading = false;
            if (data == null || data.data == null
                    || data.data.list == null || data.data.list.isEmpty()) {
                // An empty later page marks the end: clearing hasData stops load-more, and the
                // header shows the no-more text.
                hasData = false;
                showEmptyState();
                return;
            }
            List<ColumnFavorite> list = data.data.list;
            adapter.appendColumns(list);
            hasData = true;
        }

        @Override
        public void onError(Throwable t) {
            isLoading = false;
            // Undoes the increment from loadNextPage. For example, a failed page 3 leaves page at
            // 2, so the next attempt asks for page 3 again.
            page--;
            showErrorState();
        }

        @Override
        public boolean isCancel() {
            isLoading = false;
            return activityDie();
        }
    };

    public static class FavoriteRouteFactory implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            // Every route request yields a new fragment; the request itself is not read.
            return createFragment(request);
        }

        public Fragment createFragment(RouteRequest2 request) {
            return new FavoriteListFragment();
        }
    }

    @Override
    public String getPageName() {
        return "read.column-favorite.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        //if has no params just simply return null
        return null;
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }
}
