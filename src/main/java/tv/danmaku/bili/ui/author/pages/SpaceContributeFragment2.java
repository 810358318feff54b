/*
 * Lists the videos contributed to one user's space in a single column, paging 20 items per request
 * as the list is scrolled. onActivityCreated and pull-to-refresh go through refreshData, which
 * reloads page 1 at most once every two minutes; the scroll listener and the footer's retry click
 * call loadPage for the next page. The shared callback reads page to choose between replacing and
 * appending, and it sets hasMore and loading, which gate further loads. The footer view shows
 * loading, end-of-data or a clickable load-failed tip.
 */
package tv.danmaku.bili.ui.author.pages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.lib.ui.LegacyRecyclerFragment;
import app.player.HeaderAdapter2;
import app.player.ItemPagerAdapter2;
import app.player.ToastHelper;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.ApiCallback;

import tv.danmaku.bili.AppResources;
import java.util.Collections;

import tv.danmaku.bili.ui.author.SpaceApi;
import tv.danmaku.bili.ui.author.api.SpaceArchiveItem;
import tv.danmaku.bili.ui.author.api.BiliSpaceContributeList;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class SpaceContributeFragment2 extends LegacyRecyclerFragment implements ItemPagerAdapter2.FragmentFactory {
    /**
     * Space owner id read from the arguments; values of 0 or less trigger a toast in onCreate.
     */
    private long mid;
    private TimelineAdapter contributeAdapter;
    private HeaderAdapter2 wrapAdapter;
    private View loadingView;
    /**
     * True while one request is in flight; loadPage refuses to start another.
     */
    private boolean loading;
    /**
     * Page being loaded or last loaded; loadPage sets it before the request and onError steps it
     * back.
     */
    private int page = 1;
    /**
     * Cleared when a page returns no items; scrolling stops loading more until refreshData resets
     * it.
     */
    private boolean hasMore = true;
    /**
     * Time of the last successful first-page load; refreshData compares against it to throttle
     * reloads.
     */
    private long lastRefreshTime;

    private ApiCallback<BiliSpaceContributeList> callback = new ApiCallback<BiliSpaceContributeList>() {
        @Override
        public boolean isCancel() {
            // Responses are dropped once the hosting activity is gone.
            return activityDie();
        }

        @Override
        public void onSuccess(@Nullable BiliSpaceContributeList biliSpaceContributeList) {
            setRefreshCompleted();
            loading = false;
            hideLoadingView();
            hideErrorTips();
            // An empty page ends paging: after page 1 the footer says there is no more data; on
            // page 1 the list is cleared and the empty tips shown.
            if (biliSpaceContributeList == null || biliSpaceContributeList.items == null || biliSpaceContributeList.items.isEmpty()) {
                hasMore = false;
                if (page > 1) {
                    showNoDataTips();
                } else {
                    contributeAdapter.setItems(Collections.<SpaceArchiveItem>emptyList());
                    contributeAdapter.notifyDataSetChanged();
                    showEmptyTips();
                }
                return;
            }


            // Only a successful first page resets the refresh timer, so failed loads never delay
            // the next refresh.
            if (page <= 1) {
                lastRefreshTime = System.currentTimeMillis();
                contributeAdapter.setItems(biliSpaceContributeList.items);
            } else {
                contributeAdapter.appendItems(biliSpaceContributeList.items);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            setRefreshCompleted();
            loading = false;
            hideLoadingView();
            // A failed first page clears the list and shows the full error state; a failed later
            // page shows a clickable footer to retry.
            if (page == 1) {
                contributeAdapter.setItems(Collections.<SpaceArchiveItem>emptyList());
                contributeAdapter.notifyDataSetChanged();
                showErrorTips();
            } else {
                showLoadFailedTips();
            }
            // Steps back to the last page that loaded, so loadPage(page + 1) retries the failed
            // page: failing page 3 leaves page 2 and a retry asks for 3.
            page--;

        }
    };

    public static SpaceContributeFragment2 newInstance(long mid) {
        SpaceContributeFragment2 fragment = new SpaceContributeFragment2();
        Bundle args = new Bundle();
        args.putLong("mid", mid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mid = args.getLong("mid");
        }
        if (mid <= 0) {
            // Only warns the user; loading still goes ahead with the stored id.
            ToastHelper.showShort(getActivity(), "invalid mid " + getString(AppResources.StringRes2.author_space_script_all));
        }
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Inflated without attaching; the header adapter adds it as the footer row below the list.
        loadingView = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes2.bili_app_layout_loading_view, (ViewGroup) getView(), false);
        contributeAdapter = new TimelineAdapter(getActivity());
        wrapAdapter = new HeaderAdapter2(contributeAdapter);
        wrapAdapter.addFooterView(loadingView);
        recyclerView.setAdapter(wrapAdapter);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(AppResources.ColorRes2.daynight_color_divider_line_for_white) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder viewHolder) {
                int itemCount = layoutManager.getItemCount();
                // Skips the divider under the last row, which is the footer.
                if (viewHolder.getAdapterPosition() >= itemCount - 1) {
                    return false;
                }

                return super.shouldDrawItem(viewHolder);
            }
        };
        itemDecoration.setStartPadding(recyclerView.getResources().getDimensionPixelOffset(AppResources.DimenRes.list_horizontal_padding));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());

    }

    /**
     * Asks for the next page when the last attached child sits at the last adapter position, which
     * includes the footer.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int lastVisibleItemPosition;
            View lastChild;
            int childCount = recyclerView.getChildCount();
            if (childCount > 0 && hasMore) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                lastChild = recyclerView.getChildAt(childCount - 1);
                lastVisibleItemPosition = adapter.getItemCount() - 1;
                final int position = recyclerView.getChildAdapterPosition(lastChild);
                // Requires an exact match with the last position and no request in flight.
                if (position == lastVisibleItemPosition && canLoadMore()) {
                    loadPage(page + 1);
                }
            }
        }

    }

    private boolean canLoadMore() {
        return !loading && hasMore;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRefreshStart();
        // Zeroing the timer makes the first refreshData pass the two-minute check and load page 1.
        lastRefreshTime = 0;
        refreshData();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshData();
    }

    private void refreshData() {
        // reload at most once every two minutes
        if (System.currentTimeMillis() - lastRefreshTime <= 120000L) {
            // Within the window the pull-to-refresh spinner is stopped and the shown items are
            // kept.
            setRefreshCompleted();
        } else {
            // A real refresh restarts paging from page 1 and clears any end-of-data state.
            hasMore = true;
            page = 1;
            hideLoadingView();
            loadPage(page);
        }
    }

    private void loadPage(int p) {
        if (!loading) {
            // The page is set before the request so the callback knows whether to replace or
            // append.
            page = p;
            hideLoading();
            // The footer spinner appears only for later pages; page 1 relies on the refresh
            // indicator.
            if (p > 1) {
                showLoadingTips();
            }

            loading = true;
            // Requests page p with 20 items per page using the account access key.
            SpaceApi.loadContribute2(BiliAccount.get(getActivity()).getAccessKey(), mid, p, 20, callback);
        }
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showLoadingTips() {
        if (loadingView != null) {
            // Removes any retry listener left by a failed load so tapping the spinner does
            // nothing.
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources.AppId.loading).setVisibility(View.VISIBLE);
            ((TextView) loadingView.findViewById(AppResources.AppId.text1)).setText(AppResources.StringRes2.loading);
        }
    }

    private void showNoDataTips() {
        if (loadingView !=null) {
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources.AppId.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(AppResources.AppId.text1)).setText(AppResources.StringRes2.br_no_data_tips);
        }
    }

    private void showLoadFailedTips() {
        if (loadingView !=null) {
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores taps while a request is already running.
                    if (!loading) {
                        loadPage(page + 1);
                    }
                }
            });
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources.AppId.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(AppResources.AppId.text1)).setText(AppResources.StringRes2.br_load_failed_with_click);
        }
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    public static class ContributeRouteHandler implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return handle(request);
        }

        /**
         * Returns null when the route request carries no extras.
         */
        public Fragment handle(RouteRequest2 request) {
            Bundle bundle = request.extras;
            if (bundle != null) {
                return newInstance(bundle.getLong("mid"));
            }
            return null;
        }
    }

}
