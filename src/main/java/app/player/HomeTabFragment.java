/*
 * Shows one tab of a recommended-article feed with pull-to-refresh, scroll-triggered paging and
 * web preloading of visible articles. A first show, a changed login state or an account
 * sign-in/out calls refresh, which sends page 1 through homeTabCallback. Reaching the last item
 * sends later pages through articlesCallback, passing ids taken from the adapter. Both callbacks
 * share the page counter, isLoadingMore, hasContent, hasLoadedOnce and aidsLength with the load
 * methods. After the first page, and whenever the exposure tracker reports a new visible range,
 * URLs for the visible articles are handed to a preload service.
 */
package app.player;

import com.bilibili.lib.ui.LegacyRecyclerFragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.api.BiliApiException;
import com.bilibili.column.api.response.Column;
import com.bilibili.column.api.response.ColumnHomeTabData;
import com.bilibili.column.api.service.ColumnApiService;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.ColumnExposureTracker;
import com.bilibili.column.helper.ColumnRankCardHelper;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.home.ColumnTabCallback;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.preload.WebViewPreloadService;

import java.util.ArrayList;
import java.util.List;

public class HomeTabFragment extends LegacyRecyclerFragment implements TrackablePage, ColumnExposureTracker.ExposureListener, ColumnTabCallback, AccountListener {

    /**
     * Sent as the tab argument of every request; onCreate sets it to 0.
     */
    public int tabId;
    /**
     * Is 1 after a first-page success. loadNextPage increments it before sending and
     * articlesCallback.onError decrements it, so a failed page 2 is requested again as page 2.
     */
    protected int page = 1;
    /**
     * Set for both first-page and next-page requests. loadFirstPage and the scroll listener,
     * through canLoadMore, check it so no new request is sent while one is pending.
     */
    protected boolean isLoadingMore;
    protected boolean hasContent;
    protected ColumnHomeAdapter adapter;
    /**
     * Taken from each successful response, then passed to the adapter when loadNextPage builds the
     * id list for the next request.
     */
    public int aidsLength;
    protected ColumnEventBus statsHelper;
    /**
     * Login state recorded at the last visibility-triggered refresh and again in onDestroy.
     * setUserVisibleCompat refreshes when the current state differs from it.
     */
    protected boolean lastAccountState;
    /**
     * Becomes true after the first response carrying data; until then every show triggers a
     * refresh.
     */
    protected boolean hasLoadedOnce = false;
    protected ColumnExposureTracker scrollHelper;

    public static HomeTabFragment newInstance() {
        return new HomeTabFragment();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        tabId = 0;
        statsHelper = ColumnEventBus.getInstance();
        scrollHelper = ColumnExposureTracker.create();
        scrollHelper.setListener(this);
        // Sign-in and sign-out arrive in onChange. onDestroy unsubscribes from the same two
        // topics.
        BiliAccount.getInstance(getContext()).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
        ColumnUtils.registerPreloadUrlPrefix(getActivity());
    }

    @Override
    public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ColumnRouter.refreshNewVipLabel(getContext());
    }

    @Override
    public void onDestroy() {
        BiliAccount.getInstance(getContext()).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
        lastAccountState = BiliAccount.getInstance(getContext()).isLoggedIn();
        super.onDestroy();
    }

    protected RecyclerView.OnScrollListener loadMoreListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Counts attached child views, not items: the last laid-out child is compared by
            // adapter position with the final item. For example, 8 children whose last has
            // position 39 with itemCount 40 triggers loadMore.
            int lastPosition = recyclerView.getChildCount();
            // isContentReady needs a loaded first page and a non-empty last response, so scrolling
            // does nothing after an empty page.
            if (lastPosition > 0 && isContentReady()) {
                lastPosition--;
                View last = recyclerView.getChildAt(lastPosition);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (recyclerView.getChildAdapterPosition(last) == adapter.getItemCount() - 1
                        && canLoadMore()) {
                    loadMore();
                }
            }
        }
    };

    protected void loadMore() {
        loadNextPage();
    }


    @Override
    public void onViewCreated(RecyclerView view, @Nullable Bundle saved) {
        super.onViewCreated(view, saved);
        applyBackgroundColor();
        setupRecyclerView(view);
    }

    private void applyBackgroundColor() {
        if (getContext() == null || getRecyclerView() == null) {
            return;
        }
        int backgroundColor = ThemeUtils.getColor(getContext(), R.color.daynight_color_background_window);
        
        getRecyclerView().setBackgroundColor(backgroundColor);
    }

    private void setupRecyclerView(RecyclerView view) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        view.setLayoutManager(layoutManager);

        final int dp12 = ColumnUtils.dpToPx(getApplicationContext(), 12);
        final int dp4 = ColumnUtils.dpToPx(getApplicationContext(), 4);

        view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Spacing depends on view type: loading rows get none, type 100 gets 12dp on the
                // left, right and top, and every other type gets 12dp minus 4dp on those sides.
                int type = parent.getChildViewHolder(view).getItemViewType();
                if (type == BaseLoadingAdapter.TYPE_LOADING) {
                    return;
                }
                if (type == 100) {
                    outRect.left = dp12;
                    outRect.right = dp12;
                    outRect.top = dp12;
                } else {
                    outRect.left = dp12 - dp4;
                    outRect.right = dp12 - dp4;
                    outRect.top = dp12 - dp4;
                }
            }
        });

        // The adapter is created once and kept across view recreation; its source tag comes from
        // getStatsPageName, which is public and overridable.
        if (adapter == null) {
            adapter = new ColumnHomeAdapter(getActivity(), this) {
                @Override
                public String getSourceTag() {
                    return getStatsPageName();
                }
            };
        }
        view.setAdapter(adapter);
        // The scroll listener and the exposure tracker attach to each new view; onDestroyView
        // removes both.
        view.addOnScrollListener(loadMoreListener);
        if (scrollHelper != null) {
            scrollHelper.attach(view);
        }
    }

    public String getStatsPageName() {
        return ColumnEventBus.ColumnUrls.HOME_PAGE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (scrollHelper != null) {
            scrollHelper.detach();
        }
        if (getRecyclerView() != null) {
            // Detaches the retained adapter and the field listener from the destroyed view.
            getRecyclerView().setAdapter(null);
            getRecyclerView().removeOnScrollListener(loadMoreListener);
        }
    }

    protected boolean canLoadMore() {
        return !isLoadingMore;
    }

    protected boolean isContentReady() {
        return hasContent && hasLoadedOnce;
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisible) {
        super.setUserVisibleCompat(isVisible);
        if (adapter != null) {
            // Both adapter flags simply follow tab visibility.
            adapter.setBannerActive(isVisible);
            adapter.setRefreshPending(isVisible);
        }
        if (isVisible) {
            // initialize statsEventBus listener
            statsHelper.register(() -> {
                ColumnEventBus.report(ColumnEventBus.ColumnUrls.HOME_PAGE, "0", "0", "0");
                ColumnEventBus.logEvent(getActivity(), "homeTab", null);
            });
            // The recorded login state is updated only when this refresh runs.
            if (!hasLoadedOnce || lastAccountState != BiliAccount.getInstance(getContext()).isLoggedIn()) {
                refresh();
                lastAccountState = BiliAccount.getInstance(getContext()).isLoggedIn();
            }
            // On a later show with hotspots, hottag is logged here; the first load logs it from
            // homeTabCallback instead.
            if (hasLoadedOnce && adapter != null && adapter.hasHotspots()) {
                ColumnEventBus.logEvent(getActivity(), "hottag", null);
            }
        } else {
            statsHelper.unregister();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadFirstPage();
    }

    protected void refresh() {
        setRefreshStart();
        loadFirstPage();
    }

    private void loadFirstPage() {
        // A pending request wins: the refresh spinner is stopped and nothing is sent.
        if (isLoadingMore) {
            setRefreshCompleted();
            return;
        }

        // Set before the answer arrives; empty or failing responses clear it.
        hasContent = true;
        isLoadingMore = true;
        String accessKey = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
        // The first page always requests page 1 with no id list; the page field itself is reset to
        // 1 only on success.
        getApiService().getArticleRecommendsPlus(accessKey, tabId, 1, 20, null, 0, 2).enqueue(homeTabCallback);
    }

    private void loadNextPage() {
        isLoadingMore = true;
        page = page + 1;
        adapter.showLoading();
        String accessKey = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
        // The adapter builds the id-list argument from its recent articles using the aidsLength
        // returned by the previous response.
        String remove = adapter == null ? null : adapter.recentArticleIds(aidsLength);
        getApiService().getArticleRecommendsPlus(accessKey, tabId, page, 20, remove, 0, 2).enqueue(articlesCallback);
    }

    public ColumnApiService getApiService() {
        return ServiceLocator.getService(ColumnApiService.class);
    }

    //////////// callback

    private OkRetroGeneralCallback<ColumnHomeTabData> homeTabCallback = new OkRetroGeneralCallback<ColumnHomeTabData>() {
        @Override
        public void onSuccess(ColumnHomeTabData data) {
            handleResponse(data);
        }

        private void handleResponse(ColumnHomeTabData data) {
            // A null body or non-zero code goes to onError, which clears the list and shows the
            // error tips; a null body passes a null throwable.
            if (data == null) {
                onError(null);
                return;
            }

            if (data.code != 0) {
                onError(new BiliApiException(data.message));
                return;
            }

            // The flags are cleared only after the validity checks, because the onError path
            // clears them itself.
            isLoadingMore = false;
            setRefreshCompleted();
            hideLoading();

            // A valid response without data empties the list and shows the empty image.
            if (data.data == null) {
                hasContent = false;
                adapter.hideLoading();
                adapter.clearData();
                showEmptyTips(R.drawable.img_holder_empty_style2);
                return;
            }
            hasContent = true;

            aidsLength = data.aidsLength;
            // Resetting here makes the next loadNextPage ask for page 2.
            page = 1;
            // whether to show rank-card
            boolean canShow;
            // Without an attached activity, the rank card is allowed.
            if (getActivity() != null) {
                canShow = ColumnRankCardHelper.INSTANCE.canShowRankCard(getActivity());
            } else {
                canShow = true;
            }
            adapter.updateFromTab(data.data, canShow);
            // hottag is logged from here only on the first successful load.
            if (adapter.hasHotspots() && !hasLoadedOnce) {
                //report hottag
                ColumnEventBus.logEvent(getActivity(), "hottag", null);
            }
            hasLoadedOnce = true;
            HandlerFactory.postDelayed(0, new Runnable() {
                @Override
                public void run() {
                    // The posted task does nothing once the activity is gone. Otherwise, if the
                    // tracker finds a footer position, it preloads articles 0 through lastVisible
                    // minus that position. For example, a footer at 2 with last visible 7 covers
                    // articles 0 to 5.
                    if (activityDie()) {
                        return;
                    }
                    if(scrollHelper != null){
                        int footerPosition = scrollHelper.findFooterPosition();
                        if(footerPosition != -1){
                            int lastVisiblePosition = scrollHelper.getLastVisiblePosition();
                            openArticles(0, lastVisiblePosition - footerPosition);
                        }
                    }
                }
            }, 150);
        }

        @Override
        public void onError(Throwable t) {
            // A failed first page empties the list and shows the error tips; hasLoadedOnce is left
            // unchanged.
            setRefreshCompleted();
            adapter.clearData();
            isLoadingMore = false;
            hasContent = false;
            adapter.hideLoading();
            showErrorTips();
        }

        @Override
        public boolean isCancel() {
            // Clearing the flag lets a later load start if this request is dropped.
            isLoadingMore = false;
            return activityDie();
        }
    };

    private OkRetroGeneralCallback<ColumnHomeTabData> articlesCallback = new OkRetroGeneralCallback<ColumnHomeTabData>() {

        @Override
        public void onSuccess(ColumnHomeTabData data) {
            handleResponse(data);
        }

        private void handleResponse(ColumnHomeTabData data) {
            if (data == null) {
                onError(null);
                return;
            }

            if (data.code != 0) {
                onError(new BiliApiException(data.message));
                return;
            }

            // The refresh spinner is not touched, because next-page loads do not start it.
            isLoadingMore = false;

            if (data.data == null
                    || data.data.articles == null || data.data.articles.isEmpty()) {
                // An empty next page clears hasContent, so isContentReady turns false and
                // scrolling stops loading. The adapter shows its no-more footer until a refresh
                // sets hasContent again.
                hasContent = false;
                adapter.showNoMore();
                return;
            }
            hasContent = true;
            // Stored for the id list of the following page request.
            aidsLength = data.aidsLength;
            // just do append when append next page
            adapter.appendArticles(data.data.articles, true);
        }

        @Override
        public void onError(Throwable t) {
            isLoadingMore = false;
            // Undoes the increment from loadNextPage so the same page is requested again.
            page--;
            adapter.showError();
        }

        @Override
        public boolean isCancel() {
            isLoadingMore = false;
            return activityDie();
        }
    };

    @Override
    public void onVisibleRangeChanged(int firstVisible, int lastVisible) {
        openArticles(firstVisible, lastVisible);
    }

    private void openArticles(int firstVisible, int lastVisible) {
        if (adapter != null) {
            List<Column> articles = adapter.getArticles();
            ArrayList<String> list = new ArrayList<>();
            int size = articles.size();
            // Indexes outside 0..size-1 and null entries are skipped, so a range partly past the
            // list still preloads the valid part. For example, 3..12 with 10 articles gives seven
            // URLs. The list, possibly empty, is always sent.
            for (int i = firstVisible; i <= lastVisible; i++) {
                if (i >= 0 && i < size && articles.get(i) != null) {
                    list.add("https://www.videosite.example/read/app/" + articles.get(i).id);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("extra_key_url_list", list);
            ColumnUtils.startPreloadService(getActivity(), bundle);
        }
    }

    @Override
    public void onChange(Topic topic) {
        // On sign-in or sign-out, the list jumps to the top and reloads if a view exists. The
        // preload service is told to reload all web views either way.
        if (getRecyclerView() != null) {
            getRecyclerView().scrollToPosition(0);
            refresh();
        }
        Intent intent = new Intent(getActivity(), WebViewPreloadService.class);
        intent.setAction("action_reload_all_webview");
        getActivity().startService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for the router's request code with RESULT_OK updates a row.
        if (requestCode == ColumnRouter.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                applyResultExtras(data);
            }
        }
    }

    private void applyResultExtras(Intent data) {
        // The -1 defaults mark a missing extra; both values must be present before the article's
        // like state is updated.
        int like = data.getIntExtra(ColumnRouter.likeCountKey, -1);
        long articleId = data.getLongExtra(ColumnRouter.articleIdKey, -1);
        if (articleId > -1 && like > -1 && adapter != null) {
            adapter.updateLikeState(articleId, like);
        }
    }

    @Override
    public void onColumnTabVisible() {
        // jump near the top first, then smooth-scroll to the first item
        if (getRecyclerView() != null) {
            RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
            // Only when the first visible item is past position 5 does the list jump to position 5
            // and then animate to the top. This keeps the smooth scroll to at most five items.
            if (layoutManager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() > 5) {
                getRecyclerView().scrollToPosition(5);
                getRecyclerView().smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public String getPageName() {
        return "read.column.0.0";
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
