/*
 * Shows the ranked articles of one category. The category id travels in the fragment arguments and
 * is read back in onCreate. The list adapter, footer view and scroll listener are kept across view
 * recreation and reattached in onViewCreated. The first time the page becomes visible it fetches
 * the list with the account access key. The callback numbers the items, fills the adapter or shows
 * empty or error tips, and marks the data loaded so later visits do not fetch again. The loading
 * flag blocks overlapping requests.
 */
package com.bilibili.column.ui.rank;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.lib.ui.LegacyRecyclerFragment;
import app.player.HeaderAdapter2;
import app.player.ColumnResources;
import app.player.ServiceLocator;

import com.bilibili.column.api.response.ColumnRank;
import com.bilibili.column.api.response.ColumnRankCategory;
import com.bilibili.column.api.service.ColumnApiService;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.base.ColumnScrollListener;
import com.bilibili.column.ui.widget.ColumnLoadingView;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

/**
 * 排行发现
 */
public class ColumnRankFragment extends LegacyRecyclerFragment {

    private ColumnRankAdapter rankAdapter;
    private HeaderAdapter2 wrapperAdapter;
    private ColumnLoadingView emptyTipView;
    private ColumnScrollListener scrollListener;
    private ColumnEventBus statsHelper;

    private boolean loading;
    private boolean dataLoaded;

    public int categoryId;

    private Bundle extraArgs = new Bundle();

    /**
     * Only the category id goes into the arguments, so the fragment can be rebuilt from them.
     */
    public static ColumnRankFragment newInstance(ColumnRankCategory category) {
        Bundle args = new Bundle();
        args.putInt("rank_category_id", category.id);
        ColumnRankFragment fragment = new ColumnRankFragment();

        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statsHelper = ColumnEventBus.getInstance();

        // Falls back to 0 when the argument is missing.
        categoryId = getArguments().getInt("rank_category_id", 0);


    }

    @Override
    public void onViewCreated(final RecyclerView view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setRecycleChildrenOnDetach(true);
        view.setLayoutManager(layoutManager);
        view.setClipToPadding(false);

        // Every item except the loading footer gets an offset of the 12 dp outer space minus the 2
        // dp inner space on its left, right and top.
        final int outerSpace = ColumnUtils.dpToPx(getApplicationContext(),12);
        final int innerSpace = ColumnUtils.dpToPx(getApplicationContext(), 2);

        view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (!(view instanceof ColumnLoadingView)) {
                    outRect.left = outerSpace - innerSpace;
                    outRect.right = outerSpace - innerSpace;
                    outRect.top = outerSpace - innerSpace;
                }
            }
        });

        // These objects outlive the view. Reusing them when onViewCreated runs again keeps rows
        // already loaded instead of starting empty.
        if (rankAdapter == null) {
            // Supplies the rank constant and this page's category id to the article-opening path
            // in ColumnRankAdapter.
            rankAdapter = new ColumnRankAdapter(getActivity()) {
                @Override
                public String ensureLoggedIn() {
                    return ColumnEventBus.ColumnUrls.RANK;
                }

                @Override
                public int getCategoryId() {
                    return categoryId;
                }

            };
        }
        if (emptyTipView == null) {
            emptyTipView = new ColumnLoadingView(getActivity());
        }

        if (wrapperAdapter == null) {
            wrapperAdapter = new HeaderAdapter2(rankAdapter);

            wrapperAdapter.addFooterView(emptyTipView);
        }

        if (rankAdapter.getItemCount() > 0) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }

        if (scrollListener == null) {
            scrollListener = new ColumnScrollListener();
        }

        // With items present the footer shows its no-more state; with none it is hidden.
        if (rankAdapter.getItemCount() > 0) {
            emptyTipView.showNoMore();
        } else {
            emptyTipView.hide();
        }

        view.setAdapter(wrapperAdapter);
        view.addOnScrollListener(scrollListener);



        // The loading state is shown only until the first successful load.
        if (!dataLoaded) {
            showLoading();
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the adapter and scroll listener so the reused objects are not held by the
        // destroyed view, and so the listener is not added twice on the next onViewCreated.
        if (getRecyclerView() != null) {
            getRecyclerView().setAdapter(null);
            getRecyclerView().removeOnScrollListener(scrollListener);
        }

    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);

        // Each time the page becomes visible a new stats listener is registered. It reports this
        // category, plus the host activity's source when hosted by ColumnRankCategoryActivity. The
        // first fetch also waits for visibility.
        if (isVisibleToUser) {
            if (statsHelper != null) {
                statsHelper.register(new ColumnEventBus.Listener() {
                    @Override
                    public void onEvent() {
                        ColumnEventBus.report(ColumnEventBus.ColumnUrls.RANK,
                                String.valueOf(categoryId), "0", "0");
                        if (getActivity() instanceof  ColumnRankCategoryActivity) {
                            String fromSource = ((ColumnRankCategoryActivity)getActivity()).setupToolbar();
                            ColumnEventBus.reportEvent(getActivity(), "rank_" + categoryId, fromSource);
                        }
                    }
                });
            }

            if (!dataLoaded) {
                refreshFirstPage();
            }

        } else {
            // Hiding the page removes the stats listener.
            statsHelper.unregister();
        }

    }

    private ApiCallback<List<ColumnRank>> rankListCallback = new ApiCallback<List<ColumnRank>>() {
        @Override
        public void onError(Throwable t) {
            // Resets loading so a later refresh can fetch again, and clears old rows before
            // showing the error tips.
            setRefreshCompleted();

            loading = false;

            rankAdapter.clearColumns();
            showErrorTips();
            emptyTipView.hide();
        }

        @Override
        public void onSuccess(@Nullable List<ColumnRank> rankList) {
            loading = false;
            dataLoaded = true;
            setRefreshCompleted();
            hideLoading();

            // Places follow list order starting at 1, so the third entry gets 3 and the ic_rank3
            // badge. Null entries are skipped but still take up an index.
            if (rankList != null && !rankList.isEmpty()) {
                final int count = rankList.size();
                for (int i = 0; i < count; i++) {
                    ColumnRank rank = rankList.get(i);
                    if (rank != null) {
                        rank.rankPosition = i + 1;
                    }
                }
                emptyTipView.showNoMore();
                rankAdapter.setColumns(rankList);

            } else {
                rankAdapter.clearColumns();
                // An empty or null result clears the rows and shows the empty image; dataLoaded is
                // still set, so the page will not fetch again on its own.
                showEmptyTips(ColumnResources.DrawableRes2.img_holder_empty_style2);
                emptyTipView.hide();
            }
        }

        @Override
        public boolean isCancel() {

            // Also clears loading each time it is asked, before reporting whether the activity is
            // gone.
            loading = false;

            return activityDie();

        }

    };

    @Override
    public void onRefresh() {
        super.onRefresh();
        requestRankList();
    }

    private void refreshFirstPage() {
        showLoading();
        requestRankList();
    }

    private void requestRankList() {
        // Skips the call while a request is in flight. The flag is cleared again in the callback.
        if (!loading) {
            loading = true;

            String token = BiliAccount.getInstance(getApplicationContext()).getAccessKey();

            // The category id is sent as a string along with the current access key.
            getApiService().getRankList(token, String.valueOf(categoryId))
                    .enqueue(rankListCallback);
        }
    }


    public ColumnApiService getApiService() {
        return ServiceLocator.getService(ColumnApiService.class);
    }


}
