/*
 * Shows the user's collected clip videos as a paged, pull-to-refresh list and lets them remove
 * entries. Loads go through ClipCollectPresenter, which calls back into setFooterVisible,
 * showCollections, showError and hideLoading. The fragment tracks page, totalPages, hasMore and
 * loading to decide when scrolling or a footer tap fetches the next page. Removals start from the
 * bottom sheet via onCollect and are confirmed through onVideoRemoved. Uncollects made elsewhere
 * arrive as EventBus events while the view exists, since registration happens in onCreateView and
 * ends in onDestroyView.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bilibili.bilibililive.uibase.widget.LoadingImageView;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoCollect;
import com.bilibili.bplus.clipvideo.ui.detail.event.CancelCollectionClipVideoEvent;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.BaseFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClipCollectFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, ClipCollectAdapter.ItemListener, ClipCollectContract.CollectionView, CollectionBottomSheet.CollectionListener {

    private LoadingImageView loadingView;
    private ClipCollectAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private ClipCollectContract.CollectionPresenter presenter;

    /**
     * Items shown so far: the response list replaces it on page 1, and later pages are appended to
     * it. As a field it outlives the view, so initView can hand it back to the adapter on a
     * recreated view.
     */
    private ArrayList<ClipVideoCollect> collects;
    /**
     * Last page requested or received; 0 means nothing is loaded yet, so the next loadNextPage
     * asks for page 1.
     */
    private int page = 0;
    /**
     * Page count reported by the server; it starts at 1 so the first request passes the page <=
     * totalPages check.
     */
    private int totalPages = 1;
    /**
     * Set from setFooterVisible and true while the server reports more pages; it gates
     * scroll-triggered loading.
     */
    private boolean hasMore;
    /**
     * True from the start of a request until hideLoading, so scrolling does not fire a second
     * request for the same page.
     */
    private boolean loading;

    public static ClipCollectFragment newInstance() {
        ClipCollectFragment fragment = new ClipCollectFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources7.LayoutIds.fragment_clipvideo_collection, container, false);
        EventBus.getDefault().register(this);
        initView(root);
        return root;
    }

    public void initView(View root) {
        presenter = new ClipCollectPresenter(getContext(), this);
        loadingView = LoadingImageView.create((RelativeLayout) root.findViewById(AppResources7.ViewIds.root_layout));
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
        refreshLayout = (SwipeRefreshLayout) root.findViewById(AppResources7.ViewIds.refresh_layout);
        refreshLayout.setColorSchemeColors(ThemeManager.getStyleId());
        RecyclerView recyclerView = (RecyclerView) root.findViewById(AppResources7.ViewIds.video_recycler);

        // The adapter field survives view recreation, so on a recreated view it already exists. An
        // empty list then triggers a fresh load; otherwise the kept items are rebound without a
        // network call.
        if (adapter == null) {
            adapter = new ClipCollectAdapter(getContext());
        } else {
            if (collects == null || collects.size() <= 0) {
                refreshData();
            } else {
                adapter.setClips(collects);
            }
        }

        adapter.setListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Loads when the fragment becomes visible with an empty list, resetting page so the request is
     * for page 1, and reports a view event on every visible change.
     */
    @Override
    protected void setUserVisibleCompat(boolean visible) {
        super.setUserVisibleCompat(visible);
        if (visible) {
            if (collects == null || collects.isEmpty()) {
                page = 0;
                refreshData();
            }
            ClipEventReporter.report("mine_collect_vc");
        }
    }

    private void refreshData() {
        refreshLayout.setRefreshing(true);
        loadNextPage();
    }

    /**
     * Advances page before requesting it. Once page passes totalPages, nothing is requested and
     * only the spinner and placeholder are cleared. For example, page 3 with totalPages 3 becomes
     * page 4 and stops there.
     */
    private void loadNextPage() {
        loading = true;
        page++;
        if (page <= totalPages) {
            presenter.selectPosition(page);
        } else {
            refreshLayout.setRefreshing(false);
            loadingView.hideAll();
        }
    }

    /**
     * Runs after the server confirms an uncollect. It removes the clip by id, and when the list
     * becomes empty it hides the footer and shows the empty-collection placeholder.
     */
    @Override
    public void onVideoRemoved(int pos, long id) {
        adapter.removeVideo(id);
        if (adapter.clips.size() == 0) {
            adapter.setFooterEnabled(false);
            adapter.notifyDataSetChanged();
            loadingView.showImage(AppResources7.DrawableIds.ic_empty_collect, AppResources7.StringIds.no_data_tips, DensityUtils3.getColor(getContext(), AppResources7.ColorIds.gray));
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Holds the adapter's total item count, not a position. The test fires when that count
            // minus the attached children is at or before the first visible position, meaning the
            // end of the list is on screen. With 20 items, 6 children and first visible 14,
            // 20-6=14 <= 14 loads the next page; with first visible 10 it does not.
            int lastVisiblePosition = layoutManager.getItemCount();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int childCount = recyclerView.getChildCount();
            if (!loading && hasMore && lastVisiblePosition - childCount >= 0 && (lastVisiblePosition - childCount) <= firstVisiblePosition) {
                loadNextPage();
            }
        }
    };

    /**
     * Pull-to-refresh restarts paging: page 0 and totalPages 1 make loadNextPage request page 1
     * again, and showCollections then replaces the list with that response.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        loading = true;
        page = 0;
        totalPages = 1;
        loadNextPage();
    }

    /**
     * The page argument shadows the field. this.page still holds the page just requested, so the
     * page-1 check uses the request, and the server's page and totalPage are stored only at the
     * end.
     */
    @Override
    public void showCollections(ArrayList<ClipVideoCollect> collects, int page, int totalPage) {
        if (this.collects == null) {
            this.collects = new ArrayList<>();
        }

        // The first page replaces the list outright. An empty first page is pushed to the adapter
        // with the footer off. With the adapter then empty, the empty placeholder is shown and the
        // method returns before page and totalPages are updated.
        if (this.page == 1) {
            this.collects = collects;
            if (this.collects.isEmpty()) {
                adapter.setFooterEnabled(false);
                adapter.setClips(this.collects);
            }
            if (adapter.getItemCount() == 0) {
                loadingView.hideAll();
                if (this.collects == null || this.collects.isEmpty()) {
                    loadingView.showImage(AppResources7.DrawableIds.ic_empty_collect, AppResources7.StringIds.no_data_tips, DensityUtils3.getColor(getContext(), AppResources7.ColorIds.gray));
                    return;
                }
            }
        } else {
            // Later pages are appended to the existing list; a null page adds nothing but still
            // updates the page counters below.
            if (collects != null) {
                this.collects.addAll(collects);
            }
        }

        this.page = page;
        this.totalPages = totalPage;
        adapter.setShowFooter(false);
        adapter.setClips(this.collects);
    }

    @Override
    public void setFooterVisible(boolean footerVisible) {
        hasMore = footerVisible;
    }

    @Override
    public void showError() {
        if (adapter == null || adapter.getItemCount() == 0) {
            loadingView.showImage(AppResources7.DrawableIds.img_holder_error_style1, AppResources7.StringIds.title_error_zoom_tip, DensityUtils3.getColor(getContext(), AppResources7.ColorIds.gray));
        } else {
            adapter.setFooterEnabled(true);
            adapter.setShowFooter(true);
        }
        // Rolls page back so the next loadNextPage, from a scroll or the footer, requests the
        // failed page again. With no items the error placeholder is shown; otherwise the adapter
        // footer is turned on so onFooterClick can retry.
        page--;
    }

    /**
     * The presenter calls this when page 1 fails with an unknown host. It empties the list and
     * hides the footer, then shows the error placeholder, whose click runs refreshData.
     */
    @Override
    public void onRetryRequested() {
        adapter.clearClips();
        adapter.setFooterEnabled(false);
        adapter.setShowFooter(false);
        loadingView.showImage(AppResources7.DrawableIds.img_holder_error_style1, AppResources7.StringIds.title_error_zoom_tip, DensityUtils3.getColor(getContext(), AppResources7.ColorIds.gray));
    }

    /**
     * Clears loading so scrolling can request again. The spinner is only touched while the
     * activity exists and is not finishing.
     */
    @Override
    public void hideLoading() {
        loading = false;
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onResultMessage(String msg) {
        ToastHelper.show(getContext(), msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onResultCode(int code) {
        ToastHelper.show(getContext(), code, Toast.LENGTH_SHORT);
    }



    @Override
    public void onMoreClick(View view, long videoId, int pos) {
        CollectionBottomSheet bottomSheet = new CollectionBottomSheet(getContext(), videoId, pos, false);
        bottomSheet.setListener(this);
        bottomSheet.show();
    }

    /**
     * A footer tap retries after an error: the footer is hidden and, because showError rolled page
     * back, the same page is requested again.
     */
    @Override
    public void onFooterClick() {
        adapter.setFooterEnabled(false);
        adapter.setShowFooter(false);
        loadNextPage();
    }

    @Override
    public void onItemClick(ClipVideoCollect clip) {
        presenter.openVideo(clip);
    }

    /**
     * Ignores the collect flag and asks the presenter to uncollect the video, which answers with
     * onVideoRemoved or a failure toast.
     */
    @Override
    public void onCollect(long videoId, int pos, boolean collect) {
        presenter.removeVideo(videoId, pos);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so events stop once the view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void updateCancelClipVideo(CancelCollectionClipVideoEvent event) {
        // Handles uncollects made on other screens and returns early when detached or before an
        // adapter exists. After removal, an empty adapter shows the empty placeholder.
        if (isDetached() || adapter == null) {
            return;
        }

        adapter.removeVideoSafely(event.videoId);
        if (adapter.getItemCount() < 1) {
            loadingView.showImage(AppResources7.DrawableIds.ic_empty_collect, AppResources7.StringIds.no_data_tips, DensityUtils3.getColor(getContext(), AppResources7.ColorIds.gray));
        }
    }

    /**
     * Router action that builds a new ClipCollectFragment without arguments for each route
     * request; the request is not read.
     */
    public static class CollectFragmentRouter implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return newFragment(request);
        }

        public Fragment newFragment(RouteRequest2 request) {
            Fragment fragment = ClipCollectFragment.newInstance();
            return fragment;
        }
    }
}
