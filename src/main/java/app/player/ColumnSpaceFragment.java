/*
 * Shows one user's contributed columns as a paged list with an optional article-list header. The
 * user id arrives as the mid argument. onViewCreated wires a ColumnSpaceAdapter inside a
 * HeaderAdapter2 with a loading footer, and the first load starts there or when the page becomes
 * visible, for as long as no refresh has succeeded. refreshData fetches page 1 into
 * refreshCallback, which replaces the list and adds or removes the header; loadNextPage advances
 * page and appends through loadMoreCallback. The shared flags loading, hasLoaded and hasResponded
 * gate further loads through hasMoreData and isLoadingEnabled.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bilibili.column.api.response.BaseListItemData;
import com.bilibili.column.api.response.Column;
import com.bilibili.column.api.service.ColumnApiService;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.ui.base.BaseListFragment;
import com.bilibili.column.ui.item.ArticleListGroup;
import com.bilibili.column.ui.item.ColumnItemDecoration;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

import java.util.List;

public class ColumnSpaceFragment extends BaseListFragment implements ItemPagerAdapter2.FragmentFactory {

    /**
     * Puts mid in the argument bundle so it survives fragment recreation; onCreate reads it back.
     */
    public static ColumnSpaceFragment newInstance(long mid) {
        ColumnSpaceFragment spaceFragment = new ColumnSpaceFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("mid", mid);
        spaceFragment.setArguments(bundle);
        return spaceFragment;
    }

    /**
     * User id from the arguments; stays 0 when no arguments were set.
     */
    private long mid;

    /**
     * True while a request is in flight; it blocks refreshData and makes hasMoreData return false.
     */
    private boolean loading;

    /**
     * 1-based page index: reset to 1 on refresh, incremented before each next-page request and
     * decremented again if that request fails.
     */
    private int page;

    /**
     * Time of the last non-empty refresh in epoch milliseconds. It starts at 0, so the first
     * refresh always passes the interval check.
     */
    private long lastLoadTime;

    /**
     * Whether the latest response had items; together with hasResponded it enables load-more.
     */
    private boolean hasLoaded;

    private com.bilibili.column.helper.ColumnEventBus pvTracker;

    /**
     * Set by the first successful refresh; errors leave it false, so both onViewCreated and
     * becoming visible retry loadData.
     */
    private boolean hasResponded = false;

    private ColumnSpaceAdapter spaceAdapter;
    /**
     * Wraps spaceAdapter and holds the article header and loading footer; created once and reused
     * across view recreation.
     */
    private HeaderAdapter2 groupAdapter;
    /**
     * Inflated lazily on the first non-empty response and kept for later refreshes.
     */
    private ArticleListGroup articleGroup;

    /**
     * Draws the two header titles when enabled; a new instance is made on every onViewCreated.
     */
    private ColumnItemDecoration headerDecoration;

    /**
     * Lets a recreated view restore the header titles without a new request; listsCount is the
     * format argument of the first title.
     */
    private boolean hasArticleHeader = false;
    private int listsCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mid = bundle.getLong("mid");
        }
        pvTracker = com.bilibili.column.helper.ColumnEventBus.getInstance();
    }

    @Override
    public void onViewCreated(final RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Child views return to the recycled pool when the RecyclerView detaches from its window.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration decoration = new DividerItemDecoration(ColumnRes.ColorRes2.daynight_color_divider_line_for_white) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                // Dividers skip position 0 when a header exists and skip the last position, which
                // holds the loading footer. With a header, 5 columns and the footer the count is
                // 7, so dividers are considered only for positions 1 to 5.
                int lastIndex = layoutManager.getItemCount() - 1;
                int pos = holder.getAdapterPosition();
                if (groupAdapter.getHeaderCount() > 0) {
                    if (pos == 0) {
                        return false;
                    }
                }
                if (pos < lastIndex) {
                    return super.shouldDrawItem(holder);
                }
                return false;
            }
        };
        headerDecoration = new ColumnItemDecoration(getContext());
        recyclerView.addItemDecoration(decoration);
        recyclerView.addItemDecoration(headerDecoration);
        // Adapters are built only once per fragment instance, so a recreated view reuses the
        // loaded data. The anonymous subclass supplies the SPACE URL constant and this fragment's
        // mid to the adapter's click handling.
        if (spaceAdapter == null) {
            spaceAdapter = new ColumnSpaceAdapter(getActivity()) {
                @Override
                public String ensureLoggedIn() {
                    return ColumnEventBus.ColumnUrls.SPACE;
                }

                @Override
                public long getMid2() {
                    return mid;
                }
            };
        }
        if (groupAdapter == null) {
            groupAdapter = new HeaderAdapter2(spaceAdapter);
            groupAdapter.addFooterView(loadingView);
        }

        // Re-applies the header titles because headerDecoration was just recreated, while the
        // header view itself is still in groupAdapter.
        if (hasArticleHeader) {
            headerDecoration.setDecorationEnabled(true);
            headerDecoration.setFirstTitle(getResources().getString(ColumnRes.StringRes2.column_article_list_header, listsCount));
            headerDecoration.setSecondTitle(getResources().getString(ColumnRes.StringRes2.column_article_header));
        }
        recyclerView.setAdapter(groupAdapter);

        if (mLoadingView != null) {
            if (mLoadingView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLoadingView.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                // Converts 80dp to pixels; at density 2 this gives a 160px top margin.
                layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                mLoadingView.requestLayout();
            }
        }

        // The first load starts here only if no refresh has succeeded yet.
        if (!hasResponded) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter stops the retained adapters from being observed by the destroyed
        // RecyclerView.
        if (getRecyclerView() != null) {
            getRecyclerView().setAdapter(null);
        }
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        // On becoming visible, registers a new listener on the shared ColumnEventBus instance that
        // reports the SPACE page with three "0" arguments, and loads if no refresh has succeeded;
        // on hiding, the listener is unregistered.
        if (isVisibleToUser) {
            pvTracker.register(new com.bilibili.column.helper.ColumnEventBus.Listener() {
                @Override
                public void onEvent() {
                    com.bilibili.column.helper.ColumnEventBus.report(com.bilibili.column.helper.ColumnEventBus.ColumnUrls.SPACE, "0", "0", "0");
                }
            });
            if (!hasResponded) {
                loadData();
            }
        } else {
            pvTracker.unregister();
        }
    }

    @Override
    public void showEmptyTips() {
        super.showEmptyTips();
        // Replaces the base empty state with the space-specific image and tip text.
        mLoadingView.setImageResource(ColumnRes.DrawableRes2.img_column_no_data_space);
        mLoadingView.setTipsText(ColumnRes.StringRes2.column_space_no_data_tips);
    }

    @Override
    protected void onLoadMore() {
        // Shows the footer loading state, then requests the next page.
        showLoadingState();
        loadNextPage();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh goes through refreshData, so it is subject to the same throttle and
        // in-flight check.
        refreshData();
    }

    private void loadData() {
        showLoading();
        refreshData();
    }

    private void refreshData() {
        // reload at most once every two minutes
        if ((System.currentTimeMillis() - lastLoadTime) > 120000L && !loading) {
            hideLoadingView();
            hasLoaded = true;
            loading = true;
            page = 1;
            // Requests page 1 with 10 items, using the current account's access key.
            String token = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
            getApiService().getColumnSpaceList(token, mid, page, 10).enqueue(refreshCallback);
        } else {
            // Still ends the refresh indicator when no request is sent; for example, a refresh
            // 60000 ms after the last success lands here because 60000 is not above 120000.
            setRefreshCompleted();
        }
    }

    private void loadNextPage() {
        // Sets loading before the request so hasMoreData reports false until a callback clears it.
        // The page is advanced first and rolled back in loadMoreCallback.onError.
        loading = true;
        page++;
        showLoadingState();
        String token = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
        getApiService().getColumnSpaceList(token, mid, page, 10).enqueue(loadMoreCallback);
    }

    /**
     * Handles page-1 responses by first clearing loading, marking hasResponded and ending the
     * refresh and loading UI. A non-empty list replaces the adapter's columns; a null or empty
     * list clears them, removes the header and shows the empty tips.
     */
    OkRetroGeneralCallback<GeneralResponse<BaseListItemData<Column>>> refreshCallback = new OkRetroGeneralCallback<GeneralResponse<BaseListItemData<Column>>>() {

        @Override
        public void onSuccess(GeneralResponse<BaseListItemData<Column>> response) {
            onDataSuccess(response);
        }

        public void onDataSuccess(GeneralResponse<BaseListItemData<Column>> response) {
            loading = false;
            hasResponded = true;
            setRefreshCompleted();
            hideLoading();
            if (response != null && response.data != null && response.data.list != null && !response.data.list.isEmpty()) {
                if (articleGroup == null) {
                    articleGroup = (ArticleListGroup) View.inflate(getContext(), ColumnRes.LayoutRes2.bili_column_layout_article_list_group, null);
                    articleGroup.setUpMid(mid);
                }
                // The header is added only when none is present and the response carries an
                // article list, so a header that is already present stays as it is on later
                // refreshes.
                if (groupAdapter.getHeaderCount() == 0) {
                    if (response.data.articleList != null && response.data.articleList.size() > 0) {
                        hasArticleHeader = true;
                        listsCount = response.data.listsCount;
                        groupAdapter.addHeaderView(articleGroup);
                        articleGroup.setData(response.data.articleList);
                        headerDecoration.setDecorationEnabled(true);
                        headerDecoration.setFirstTitle(getResources().getString(ColumnRes.StringRes2.column_article_list_header, response.data.listsCount));
                        headerDecoration.setSecondTitle(getResources().getString(ColumnRes.StringRes2.column_article_header));
                    }
                }
                List<Column> refreshData = response.data.list;
                spaceAdapter.setColumns(refreshData);
                // Only a non-empty result resets the throttle timer, so a refresh after an empty
                // or failed one is sent right away.
                lastLoadTime = System.currentTimeMillis();
                hasLoaded = true;
            } else {
                // On an empty result the header decoration is disabled together with the header
                // view, so no titles are drawn over the empty state.
                spaceAdapter.clearColumns();
                if (articleGroup != null) {
                    groupAdapter.removeHeaderView(articleGroup);
                }
                hasArticleHeader = false;
                headerDecoration.setDecorationEnabled(false);
                hasLoaded = false;
                hideLoadingView();
                showEmptyTips();
            }
        }

        @Override
        public void onError(Throwable t) {
            // The error path tears down the same state as the empty path but shows error tips;
            // hasResponded stays false, so the next visibility or view creation retries.
            loading = false;
            hasLoaded = false;
            setRefreshCompleted();
            if (articleGroup != null) {
                groupAdapter.removeHeaderView(articleGroup);
            }
            hasArticleHeader = false;
            headerDecoration.setDecorationEnabled(false);
            spaceAdapter.clearColumns();
            hideLoadingView();
            showErrorTips();
        }

        @Override
        public boolean isCancel() {
            // Clears loading every time it is consulted and returns activityDie()'s result.
            loading = false;
            return activityDie();
        }
    };

    /**
     * Handles next-page responses by appending a non-empty list. An empty or null list sets
     * hasLoaded to false, which turns load-more off through isLoadingEnabled.
     */
    OkRetroGeneralCallback<GeneralResponse<BaseListItemData<Column>>> loadMoreCallback = new OkRetroGeneralCallback<GeneralResponse<BaseListItemData<Column>>>() {

        @Override
        public void onSuccess(GeneralResponse<BaseListItemData<Column>> response) {
            onDataSuccess(response);
        }

        public void onDataSuccess(GeneralResponse<BaseListItemData<Column>> response) {
            loading = false;
            if (response != null && response.data != null && response.data.list != null && !response.data.list.isEmpty()) {
                List<Column> moreData = response.data.list;
                // Appends the new page after the existing columns, passing true as the second
                // argument.
                spaceAdapter.insertColumns(moreData, true);
                hasLoaded = true;
            } else {
                hasLoaded = false;
                showEmptyState();
            }
        }

        @Override
        public void onError(Throwable t) {
            loading = false;
            // Rolls the page back so the next attempt asks for the same page again; for example, a
            // failed page 3 leaves page at 2.
            page -= 1;
            showErrorState();
        }

        @Override
        public boolean isCancel() {
            loading = false;
            return activityDie();
        }
    };

    @Override
    protected boolean hasMoreData() {
        // Returns true whenever no request is in flight.
        return !loading;
    }

    @Override
    protected boolean isLoadingEnabled() {
        // Load-more stays off until a refresh has succeeded and while the latest response had
        // items.
        return hasLoaded && hasResponded;
    }

    private ColumnApiService getApiService() {
        return ServiceLocator.getService(ColumnApiService.class);
    }

    /**
     * Router action that builds this fragment from the request extras. With no extras it returns
     * null, and a missing mid key yields 0 from Bundle.getLong.
     */
    public static class ColumnSpaceRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return buildFragment(request);
        }

        public android.support.v4.app.Fragment buildFragment(RouteRequest2 request) {
            Bundle bundle = request.extras;
            if (bundle == null) {
                return null;
            }
            long mids = bundle.getLong("mid");
            return newInstance(mids);
        }
    }

}
