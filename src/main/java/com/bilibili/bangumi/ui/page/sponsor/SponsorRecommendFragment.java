/*
 * Shows a three-column grid of seasons fetched 30 per page, with a three-option filter bar that
 * picks the sort field and direction. requestData handles both the first page and later pages; the
 * requesting and noMore flags gate it, so only one request runs at a time and paging stops at the
 * end. Later pages bump page before the request and roll it back on error. A filter click scrolls
 * to the top, clears the adapter, resets noMore and reloads page 1. The first page shows the
 * full-screen loading view, while later pages use the adapter's footer.
 */
package com.bilibili.bangumi.ui.page.sponsor;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.BaseLoadingAdapter;
import app.player.BangumiHelper;
import app.player.BangumiReporter;
import app.player.LoadMoreScrollListener;
import app.player.ResourceIds2;

import com.bilibili.bangumi.data.common.api.BangumiApiResponse;
import com.bilibili.bangumi.data.common.api.BangumiApiService;
import app.player.ServiceLocator;
import com.bilibili.bangumi.data.page.category.BangumiCategoryIndex;
import com.bilibili.bangumi.ui.widget.BangumiFilterLayout;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;
import tv.danmaku.bili.widget.LoadingImageView;

public class SponsorRecommendFragment extends BaseFragment {
    private BangumiIndexAdapter adapter;
    private ArrayList<BangumiFilterLayout.FilterItem> filterItems = new ArrayList<>();
    private BangumiFilterLayout filterLayout;
    private GridLayoutManager layoutManager;
    private LoadingImageView loadingView;
    /**
     * Set once the last page or an empty page arrives, and it blocks further requests. Only a
     * filter click clears it.
     */
    private boolean noMore;
    /**
     * True while a request is in flight; requestData and filter clicks do nothing while it is set.
     */
    private boolean requesting;
    private BangumiApiService apiService = null;
    /**
     * Filter position plus one (1 to 3), which the adapter also receives as its sortType.
     */
    private int filterType = 1;
    /**
     * 0 when the filter is in its up state, 1 otherwise; the default 0 matches the first filter
     * item starting up.
     */
    private int order = 0;
    /**
     * One-based page number of the last requested page.
     */
    private int page = 1;

    @Override // com.bilibili.lib.ui.BaseFragment, android.support.v4.app.Fragment
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(ResourceIds2.LayoutIds.bangumi_fragment_sponsor_recommend, null);
        initViews(root);
        return root;
    }

    @Override // android.support.v4.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("推荐追番");
        // The first load runs here, after onCreateView has built the adapter and the filter.
        loadFirstPage();
        BangumiReporter.AnimeIndexEvents.reportAnimeIndexShow();
    }

    private void initViews(View root) {
        RecyclerView recyclerView = (RecyclerView) BangumiHelper.findView(root, ResourceIds2.Id.recycler);
        this.filterLayout = (BangumiFilterLayout) BangumiHelper.findView(root, ResourceIds2.Id.filter_layout);
        this.loadingView = (LoadingImageView) BangumiHelper.findView(root, ResourceIds2.Id.loading);
        this.adapter = new BangumiIndexAdapter();
        this.layoutManager = new GridLayoutManager(getContext(), 3);
        this.layoutManager.setRecycleChildrenOnDetach(true);
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Season items take one of the three columns, everything else spans the whole row
            @Override // android.support.v7.widget.GridLayoutManager.SpanSizeLookup
            public int getSpanSize(int position) {
                // Season rows fill one of the three columns; every other type, such as the loading
                // footer, spans the full row.
                return SponsorRecommendFragment.this.adapter.getItemViewType(position) == 100 ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(this.layoutManager);
        Resources resources = getResources();
        final int spacing = resources.getDimensionPixelSize(ResourceIds2.Dimen.item_spacing);
        // Side spacing is the item spacing minus 2dp in pixels. For example, 12px at a density of
        // 2 gives 12 - 4 = 8px.
        final int footSpacing = (int) (spacing - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, resources.getDisplayMetrics()));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, 3) {
            @Override // com.bilibili.pegasus.widgets.GridSpacingItemDecoration
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
                int type = gridLayoutManager.getItemViewType(view);
                int spanColumn = gridLayoutManager.getSpanSizeLookup().getSpanIndex(spanIndex, 3);
                // The loading footer gets no vertical offset.
                if (type == BaseLoadingAdapter.TYPE_LOADING) {
                    outRect.bottom = 0;
                    outRect.top = 0;
                }
                // With footSpacing 8, column 0 gets 8 left and 0 right, column 2 gets 0 left and 8
                // right, and the middle column gets 4 on each side.
                if (type == 100) {
                    if (spanColumn == 0) {
                        outRect.left = footSpacing;
                        outRect.right = 0;
                    } else if (spanColumn == 2) {
                        outRect.left = 0;
                        outRect.right = footSpacing;
                    } else {
                        outRect.left = footSpacing / 2;
                        outRect.right = footSpacing / 2;
                    }
                }
            }
        });
        recyclerView.setAdapter(this.adapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override // app.player.LoadMoreScrollListener
            protected void onLoadMore() {
                // Paging is skipped while the adapter holds at most one item, such as just after a
                // filter change cleared the list.
                if (SponsorRecommendFragment.this.adapter.getItemCount() > 1) {
                    SponsorRecommendFragment.this.loadNextPage();
                }
            }
        });
        initFilter();
    }

    private void initFilter() {
        // Positions 0, 1 and 2 become filterType 1, 2 and 3, which match the adapter's favorites,
        // update-time and publish-time subtitles.
        String[] texts = {"追番人数", "更新时间", "开播时间"};
        for (int i = 0; i < texts.length; i++) {
            BangumiFilterLayout.FilterItem item = new BangumiFilterLayout.FilterItem();
            item.text = texts[i];
            // The first option starts selected and up, matching the defaults filterType 1 and
            // order 0.
            item.upState = i == 0;
            item.selected = i == 0;
            this.filterItems.add(item);
        }
        this.filterLayout.setFilterData(this.filterItems);
        this.filterLayout.setOnFilterItemClickListener(new BangumiFilterLayout.OnFilterItemClickListener() {
            @Override // com.bilibili.bangumi.ui.widget.BangumiFilterLayout.OnFilterItemClickListener
            public void onFilterItemClick(int position, boolean upState) {
                // Ignored while a request is pending, so a response from the old filter cannot be
                // applied on top of the new one.
                if (!SponsorRecommendFragment.this.requesting) {
                    SponsorRecommendFragment.this.layoutManager.scrollToPositionWithOffset(0, 0);
                    SponsorRecommendFragment.this.adapter.clearItems();
                    SponsorRecommendFragment.this.filterType = position + 1;
                    SponsorRecommendFragment.this.order = upState ? 0 : 1;
                    // noMore must be cleared here, or requestData would return early and nothing
                    // would load.
                    SponsorRecommendFragment.this.noMore = false;
                    SponsorRecommendFragment.this.loadFirstPage();
                }
            }
        });
    }

    private void loadFirstPage() {
        requestData(false);
    }

    private void loadNextPage() {
        requestData(true);
    }

    private void requestData(final boolean addToLast) {
        // Both flags must be clear; otherwise the call does nothing.
        if (!this.requesting && !this.noMore) {
            this.requesting = true;
            if (addToLast) {
                // page is incremented before the request so the call asks for the next page;
                // onError undoes it.
                this.page++;
                this.adapter.showLoading();
            } else {
                showLoading();
                this.page = 1;
            }
            // Requests 30 items per page with the current sort field and direction.
            getApiService().getSeasonBySponsor(this.page, 30, this.filterType, this.order).enqueue(new OkRetroGeneralCallback() {
                @Override
                public boolean isCancel() {
                    return super.isCancel();
                }

                @Override
                public void onError(Throwable t) {
                    SponsorRecommendFragment.this.requesting = false;
                    if (addToLast) {
                        // Rolls page back, for example from 3 to 2, so the next scroll asks for
                        // page 3 again.
                        SponsorRecommendFragment.this.page--;
                        SponsorRecommendFragment.this.adapter.showErrorAndRefresh();
                        return;
                    }
                    // A first-page failure shows the full-screen error; requesting is already
                    // cleared, so a filter click can retry.
                    SponsorRecommendFragment.this.showError();
                }

                @Override
                public void onSuccess(Object obj) {
                    handleResponse((BangumiApiResponse) obj);
                }

                public void handleResponse(BangumiApiResponse<BangumiCategoryIndex> response) {
                    SponsorRecommendFragment.this.requesting = false;
                    SponsorRecommendFragment.this.hideLoading();
                    // A null response or result clears the flags and the loading view but leaves
                    // the adapter unchanged.
                    if (response != null && response.result != null) {
                        BangumiCategoryIndex data = response.result;
                        // Paging ends when page reaches the total page count or the list is
                        // missing or empty. For example, with pages = 4, page 4 sets noMore.
                        if (SponsorRecommendFragment.this.page >= data.pages || response.result.list == null || response.result.list.isEmpty()) {
                            SponsorRecommendFragment.this.noMore = true;
                        }
                        // On the first page addToLast is false, so the old rows are replaced.
                        SponsorRecommendFragment.this.adapter.setData(SponsorRecommendFragment.this.filterType, response.result.list, addToLast);
                        if (SponsorRecommendFragment.this.noMore) {
                            SponsorRecommendFragment.this.adapter.showNoMore();
                        }
                        // setData does not refresh the adapter, so this refresh is what makes the
                        // new rows and footer state appear.
                        SponsorRecommendFragment.this.adapter.refresh();
                    }
                }
            });
        }
    }

    private void showLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
            this.loadingView.startLoading();
        }
    }

    private void hideLoading() {
        if (this.loadingView != null) {
            this.loadingView.stopLoading();
            this.loadingView.setVisibility(View.INVISIBLE);
        }
    }

    private void showError() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
            this.loadingView.showError();
        }
    }

    /**
     * Looked up once on first use and cached in apiService.
     */
    public BangumiApiService getApiService() {
        if (this.apiService == null) {
            this.apiService = ServiceLocator.getService(BangumiApiService.class);
        }
        return this.apiService;
    }
}
