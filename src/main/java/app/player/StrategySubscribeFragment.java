/*
 * Shows a single-column list with a horizontal row of strategy games followed by a paged feed of
 * strategy articles and videos, and opens detail screens when items are tapped. A refresh sends
 * three independent requests: the subscribed-games row, page 1 of the feed, and a recommendation
 * request that may open StrategyRecommendActivity. Both game and page requests try the account
 * endpoint first when the user is logged in, and fall back to the anonymous endpoint on certain
 * server errors. Paging progress is kept in nextPage and loadState, which the scroll listener and
 * the loading-row retry both read before calling loadPages. Item clicks are wired once per holder
 * in onViewHolderCreated, reading the bound model back from view tags.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameRecommendStrategy;
import com.bilibili.biligame.api.BiligameStrategyGame;
import com.bilibili.biligame.api.BiligameStrategyPage;
import com.bilibili.biligame.api.BiligameStrategyTotalPage;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.api.call.SimpleBiliGameApiCallback;
import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.helper.ResultDispatcher;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.ui.GameCenterHomeActivity;
import com.bilibili.biligame.ui.IndexCallback;
import com.bilibili.biligame.ui.strategy.recommend.StrategyRecommendActivity;
import com.bilibili.biligame.widget.BaseListFragment;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;
import java.util.List;

public class StrategySubscribeFragment extends BaseListFragment
        implements ItemAdapter2.ItemListener {
    /**
     * Created once on first visibility and kept across later calls, so data already loaded
     * survives the list being set up again.
     */
    private SubscribeSectionAdapter adapter;
    /**
     * Page number the next load-more request asks for; it only advances after a non-empty page
     * arrives.
     */
    private int nextPage = 1;
    private int pageSize = 20;
    // 0: loading, 1: no more, 2: error, 3: more available
    private int loadState = 0;
    /**
     * Chooses between the account and anonymous page endpoints in loadPages; cleared after error
     * -703 on page 1 and set back to true on each refresh.
     */
    private boolean useAccountApi;

    @Override
    public void loadOnVisible(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        // The adapter must exist before setupList, because setupList attaches it to the
        // RecyclerView.
        super.loadOnVisible(recyclerView, savedInstanceState);

        if (adapter == null) {
            adapter = new SubscribeSectionAdapter();
            adapter.setListener(this);
        }

        setupList(recyclerView);
    }

    @Override
    public void loadData(@NonNull IndexCallback callback) {
        // Scrolls to the top right after the requests are queued, so the reloaded content starts
        // from its first row.
        refresh(callback);
        recyclerView.scrollToPosition(0);
    }

    public void refresh(IndexCallback callback) {
        // Only the subscribed-games request reports to this dispatcher; page loads and the
        // recommendation request never call it, so their failures do not reach the callback.
        ResultDispatcher dispatcher = new ResultDispatcher(1, callback);

        // Reset on every refresh so an earlier fallback to the anonymous page endpoint is tried
        // again with the account endpoint.
        useAccountApi = true;
        loadSubscribed(BiliAccount.getInstance(getContext()).isLoggedIn(), dispatcher);
        // Always reloads from page 1 with the fixed page size of 20, so nextPage is rebuilt from
        // scratch.
        loadPages(1, pageSize);

        requestRecommend();
    }


    private void requestRecommend() {
        addDisposable(getApiService().getRecommendStrategy()).enqueue(new OkRetroGeneralCallback() {
            @Override
            public void onSuccess(Object o) {
                // The generic callback hands over an untyped object, so it is cast to the response
                // type the recommendation endpoint returns.
                handleResponse((BiligameApiResponse<List<BiligameRecommendStrategy>>)o);
            }

            public void handleResponse(BiligameApiResponse<List<BiligameRecommendStrategy>> response) {
                try {
                    // Stops if the fragment is detached or there is nothing to recommend;
                    // StrategyRecommendActivity is only launched for a non-empty list.
                    if (!isAdded() || response == null || response.data == null ||response.data.isEmpty()) {
                        return;
                    }
                    // Copied into an ArrayList so the list can be stored in the Intent as a
                    // serializable extra under the "recommend" key.
                    ArrayList<BiligameRecommendStrategy> bll = new ArrayList<>(response.data);
                    Intent intent = new Intent(getContext(), StrategyRecommendActivity.class);
                    intent.putExtra("recommend", bll);
                    startActivity(intent);
                } catch (Throwable e) {
                    ErrorLogger.logError("DetailStrategyFragment", "startActivity StrategyRecommendActivity", e);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }

        });
    }

    /**
     * Loads the games row; logged-in users get their own subscriptions, others get the general
     * list, and the subscribed flag passed to the adapter records which one is shown.
     */
    private void loadSubscribed(boolean isLoggedin, ResultDispatcher dispatcher) {
        if (isLoggedin) {
            addDisposable(getApiService().getMyStrategySubscirbeGames()).enqueue(new SimpleBiliGameApiCallback<List<BiligameStrategyGame>>() {
                @Override
                public void onDataReceived(List<BiligameStrategyGame> games, boolean isProgressiveData) {
                    // Progressive deliveries still update the games; the subscribed flag is
                    // confirmed through setSubscribed only by the final delivery.
                    adapter.setGames(games, true);
                    if(!isProgressiveData){
                        adapter.setSubscribed(true);
                    }
                    finishRefresh();
                    dispatcher.onResult(0);
                }

                @Override
                public void onErrorReceived(Throwable error, boolean isProgressiveData) {
                    // Progressive errors are ignored; only a final failure decides between falling
                    // back and reporting.
                    if (!isProgressiveData) {
                        // A server-side error retries with the anonymous endpoint and the same
                        // dispatcher, so the callback still gets exactly one outcome from
                        // whichever request finishes.
                        if (error instanceof ServerErrorException) {
                            loadSubscribed(false, dispatcher);
                        } else {
                            // Failure is reported only when neither games nor pages are shown;
                            // with content already on screen the error stays silent.
                            if (adapter.isContentEmpty()) {
                                dispatcher.onResult(1);
                            }
                        }
                        finishRefresh();
                    }
                }
            });
        } else {
            addDisposable(getApiService().getStrategySubscirbeGames()).enqueue(new SimpleBiliGameApiCallback<List<BiligameStrategyGame>>() {
                @Override
                public void onDataReceived(List<BiligameStrategyGame> data, boolean isProgressiveData) {
                    adapter.setGames(data, false);
                    if(!isProgressiveData){
                        adapter.setSubscribed(false);
                    }
                    dispatcher.onResult(0);
                    finishRefresh();
                }

                @Override
                public void onErrorReceived(Throwable error, boolean isProgressiveData) {
                    if (!isProgressiveData) {
                        if (adapter.isContentEmpty()) {
                            dispatcher.onResult(1);
                        }
                        finishRefresh();
                    }
                }
            });
        }

    }

    /**
     * Requests one feed page and updates the adapter footer and loadState from the result. Example
     * with pageSize 20: page 1 returns 20 items, so loadState becomes 3 and nextPage 2; page 2
     * returns 7 items, fewer than 20, so the footer shows no more and loadState becomes 1.
     */
    private void loadPages(final int pageNumber, final int pageSize) {
        if (BiliAccount.getInstance(getContext()).isLoggedIn() && useAccountApi) {
            GiftInfosCall call = addDisposable(getApiService().getMyStrategySubscribePages(pageNumber, pageSize));
            // Pages after the first bypass the response cache in both directions, so only page 1
            // can be served from cache.
            if (pageNumber > 1) {
                call.setCacheReadable(false);
                call.setCacheWritable(false);
            }
            call.enqueue(new SimpleBiliGameApiCallback<BiligameStrategyTotalPage>() {
                @Override
                public void onDataReceived(BiligameStrategyTotalPage page, boolean isProgressiveData) {
                    // A null list is treated as an error, while an empty list means the end of the
                    // feed; in both cases nextPage stays unchanged.
                    if (page.list == null) {
                        adapter.showError();
                        loadState = 2;
                    } else if (page.list.isEmpty()) {
                        adapter.showNoMore();
                        loadState = 1;
                    } else {
                        // Page 1 replaces the whole list, which clears items left over from an
                        // earlier refresh; later pages are appended.
                        if (pageNumber == 1) {
                            adapter.setPages(page.list);
                        } else {
                            adapter.addPages(page.list);
                        }
                        // The page is compared with the size reported by the server rather than
                        // the requested size, so a short page ends paging.
                        if (page.list.size() < page.pageSize) {
                            adapter.showNoMore();
                            loadState = 1;
                        } else {
                            adapter.hideLoading();
                            loadState = 3;
                        }
                        nextPage = pageNumber + 1;
                    }
                    finishRefresh();
                }

                @Override
                public void onErrorReceived(Throwable error, boolean isProgressiveData) {
                    if (!isProgressiveData) {
                        // Error -703 is handled separately from other errors.
                        if (error instanceof ServerErrorException
                                && ((ServerErrorException) error).getCode() == -703) {
                            // On the first page the request is repeated through the anonymous
                            // endpoint; useAccountApi stays false until the next refresh, so later
                            // pages also use that endpoint.
                            if (pageNumber == 1) {
                                useAccountApi = false;
                                loadPages(pageNumber, pageSize);
                            } else {
                                //没有更多了
                                adapter.showNoMore();
                                loadState = 1;
                            }
                        } else {
                            adapter.showError();
                            loadState = 2;
                            finishRefresh();
                        }
                    }
                }
            });
        } else {
            // Anonymous branch: same handling of results and cache as the account branch, but
            // every final error simply shows the error footer.
            GiftInfosCall call = addDisposable(getApiService().getStrategySubscribePages(pageNumber, pageSize));
            if (pageNumber > 1) {
                call.setCacheReadable(false);
                call.setCacheWritable(false);
            }
            call.enqueue(new SimpleBiliGameApiCallback<BiligameStrategyTotalPage>() {
                @Override
                public void onDataReceived(BiligameStrategyTotalPage page, boolean isProgressiveData) {
                    if (page.list == null) {
                        adapter.showError();
                        loadState = 2;
                    } else if (page.list.isEmpty()) {
                        adapter.showNoMore();
                        loadState = 1;
                    } else {
                        if (pageNumber == 1) {
                            adapter.setPages(page.list);
                        } else {
                            adapter.addPages(page.list);
                        }
                        if (page.list.size() < page.pageSize) {
                            adapter.showNoMore();
                            loadState = 1;
                        } else {
                            adapter.hideLoading();
                            loadState = 3;
                        }
                        nextPage = pageNumber + 1;
                    }
                    finishRefresh();
                }

                @Override
                public void onErrorReceived(Throwable error, boolean isProgressiveData) {
                    if (!isProgressiveData) {
                        adapter.showError();
                        loadState = 2;
                        finishRefresh();
                    }
                }
            });
        }

    }

    private void setupList(RecyclerView recyclerView) {
        // A single span gives one full-width column.
        GridLayoutManager lm = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adapter positions include the games row at 0 and the title at 1, so subtracting
                // 2 makes the first page item 0.
                int position = parent.getChildAdapterPosition(view);
                int type = ((GridLayoutManager) parent.getLayoutManager()).getItemViewType(view);
                // 101: page item, 102: page list title
                if (type == 101) {
                    position = position - 2;
                    // The first page item gets no extra top offset; every other page item gets the
                    // biligame_dip_10 gap above it.
                    if (position != 0) {
                        outRect.top = getResources().getDimensionPixelSize(R.dimen.biligame_dip_10);
                        return;
                    }
                }
                // The section title gets the biligame_dip_12 gap above it; every other row keeps
                // the default offsets.
                if (type == 102) {
                    outRect.top = getResources().getDimensionPixelSize(R.dimen.biligame_dip_12);
                    return;
                }

            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            protected void onLoadMoreAt(int position) {
                super.onLoadMoreAt(position);
                // States 3 (more available) and 2 (error) both send a request for nextPage and
                // mark the list as loading.
                if (loadState == 3) {
                    adapter.showLoading();
                    loadPages(nextPage, pageSize);
                    // Set after the request is queued, so further scroll events see state 0 and
                    // only show the loading footer instead of sending a second request.
                    loadState = 0;
                } else if (loadState == 2) {
                    adapter.showLoading();
                    loadPages(nextPage, pageSize);
                    loadState = 0;
                } else if (loadState == 1) {
                    // State 1 only shows the end footer again, with no request.
                    adapter.showNoMore();
                } else if (loadState == 0) {
                    adapter.showLoading();
                }
            }
        });
    }

    @Override
    public void onViewHolderCreated(final CallbackViewHolder viewHolder) {
        final Context context = getContext();
        // Each holder type gets its click listeners once at creation; the listeners read the bound
        // model from view tags, so they stay valid when holders are rebound.
        if (viewHolder instanceof SubscribeGameAdapter.GameHolder) {
            ((SubscribeGameAdapter.GameHolder) viewHolder).coverImage.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    // The cover's tag is the strategyId set in
                    // SubscribeGameAdapter.GameHolder.bindGame.
                    final long strategyId = (long) view.getTag();
                    ReportHelper.getInstance(getContext()).setGaData("1090101").setModule("track-recommend-strategy").reportClick();
                    GameNavigator.openGameStrategy(context, String.valueOf(strategyId));
                }
            });
        } else if (viewHolder instanceof SubscribeGameAdapter.MoreHolder) {
            ((SubscribeGameAdapter.MoreHolder) viewHolder).moreIcon.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Skips navigation if the fragment has lost its activity or the activity is
                    // finishing.
                    if (getActivity() == null || activityDie()) {
                        return;
                    }
                    GameNavigator.openStrategyCategory(getActivity());
                }
            });
        } else if (viewHolder instanceof SubscribeSectionAdapter.PageHolder) {
            // This holder's subscribed flag picks which report id is sent with each page click.
            final SubscribeSectionAdapter.PageHolder pageHolder = (SubscribeSectionAdapter.PageHolder) viewHolder;
            SafeClickListener pageClickListener = new SafeClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    // The tag is the page object set in PageHolder.bindPage; contentType 2 opens a
                    // video by avId and contentType 1 opens an article detail.
                    final BiligameStrategyPage page = (BiligameStrategyPage) view.getTag();
                    if (page.contentType == 2) {
                        if(pageHolder.subscribed){
                            ReportHelper.getInstance(getContext()).setGaData("1090202").setModule("track-list-strategy").setValue(page.gameName).reportClick();
                        }else{
                            ReportHelper.getInstance(getContext()).setGaData("1090302").setModule("track-list-strategy").setValue(page.gameName).reportClick();
                        }
                        GameNavigator.openVideo(context, page.avId);
                    } else if (page.contentType == 1) {
                        if(pageHolder.subscribed){
                            ReportHelper.getInstance(getContext()).setGaData("1090202").setModule("track-list-strategy").setValue(page.gameName).reportClick();
                        }else{
                            ReportHelper.getInstance(getContext()).setGaData("1090302").setModule("track-list-strategy").setValue(page.gameName).reportClick();
                        }
                        GameNavigator.openStrategyDetail(context, page.articleId, page.strategyId);
                    }
                    // Marks the article as read and recolors the title at once, without waiting
                    // for a rebind.
                    adapter.applyReadState(page.articleId,pageHolder.articleTitle);
                }
            };
            // bindPage tags only the views it makes visible for the content type, and these four
            // views share one listener.
            pageHolder.playIcon.setOnClickListener(pageClickListener);
            pageHolder.articleTitle.setOnClickListener(pageClickListener);
            pageHolder.coverImage.setOnClickListener(pageClickListener);
            pageHolder.summary.setOnClickListener(pageClickListener);
            // Avatar and name are tagged only for contentType 1, where they are visible.
            SafeClickListener userClickListener = new SafeClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    final BiligameStrategyPage page = (BiligameStrategyPage) view.getTag();
                    GameNavigator.openUserCenterById(context, page.userId);
                }
            };
            pageHolder.userAvatar.setOnClickListener(userClickListener);
            pageHolder.userName.setOnClickListener(userClickListener);

        } else if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Tapping the footer retries the next page only after a failed load; in any
                    // other state the tap does nothing.
                    if (loadState == 2) {
                        adapter.showLoading();
                        loadState = 0;
                        loadPages(nextPage, pageSize);
                    }
                }
            });
        }
    }


    @Override
    protected boolean isReportEnabled() {
        // Reporting is enabled only while this fragment is the selected tab of
        // GameCenterHomeActivity.
        return getActivity() instanceof GameCenterHomeActivity &&
                ((GameCenterHomeActivity)getActivity()).isTargetTab(getTag());
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (getActivity() instanceof GameCenterHomeActivity &&
                ((GameCenterHomeActivity)getActivity()).isTargetTab(getTag())) {
            // The flag is a static field that is cleared after use, so the default tips are shown
            // once per setting of the flag, either on resume while this tab is selected or at load
            // start.
            if (GameConfigHelper.enabledFlag) {
                showDefaultTips();
                GameConfigHelper.enabledFlag = false;
            }
        }
    }

    @Override
    public void onLoadStart() {
        super.onLoadStart();
        if (GameConfigHelper.enabledFlag) {
            showDefaultTips();
            GameConfigHelper.enabledFlag = false;
        }
        // Starts page reporting under this class name; onLoadError stops it under the same name.
        ReportHelper.getInstance(getContext()).onPageStart(StrategySubscribeFragment.class.getName());
    }

    @Override
    public void onLoadFinish() {
        // Shows the default tips on every finished load, with no flag check.
        showDefaultTips();
    }

    @Override
    public void onLoadError() {
        super.onLoadError();
        ReportHelper.getInstance(getContext()).onPageStop(StrategySubscribeFragment.class.getName());
    }


}
