/*
 * Pages album collections into a three-column grid, one request at a time, growing the list as the
 * user scrolls to its end. The first load starts when the fragment first becomes visible. Later
 * pages start from the scroll listener, and pull-to-refresh returns to page 1. Results arrive
 * through showCollections and showLoadError, which settle page, hasMore, loadingMore and the empty
 * or error view. Visibility hints that arrive before an activity exists are stored and replayed in
 * onActivityCreated.
 */
package app.player;

import com.bilibili.lib.ui.LegacyRecyclerFragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.painting.album.api.model.PictureAlbumCollectionData;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;

public class PictureAlbumCollectionFragment extends LegacyRecyclerFragment implements PictureAlbumCollectionContract.View2, ItemPagerAdapter2.FragmentFactory {

    private PictureAlbumCollectionPresenter presenter;
    private PictureAlbumCollectionAdapter adapter;

    /**
     * One-based page of the latest request. Advanced before a scroll load and stepped back when
     * that page fails or comes back empty.
     */
    private int page = 1;

    private boolean loadError = false;
    /**
     * True from a request until its result arrives; blocks overlapping scroll loads and refreshes.
     */
    private boolean loadingMore = false;
    private boolean hasMore = false;
    private boolean userVisiblePending = false;
    private boolean userVisible = false;
    /**
     * True until the first result or error arrives. While true, becoming visible starts a load and
     * a new view shows the refresh spinner.
     */
    private boolean firstLoad = true;

    public static PictureAlbumCollectionFragment newInstance() {
        PictureAlbumCollectionFragment fragment = new PictureAlbumCollectionFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(RecyclerView view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter = new PictureAlbumCollectionPresenter(this);

        ViewGroup parent = (ViewGroup) view.getParent();

        addLoadingView(parent);
        setupRecyclerView(view);

        if (firstLoad)
            setRefreshStart();
    }

    @Override
    protected void setUserVisibleCompat(boolean visibility) {
        super.setUserVisibleCompat(visibility);
        // Only the first visible time loads, so returning to this page later does not refetch.
        if (visibility && firstLoad) loadNextPage();
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        int paddingLeft = (int) DensityUtils3.dpToPx(getContext(), 3);
        int paddingRight = (int) DensityUtils3.dpToPx(getContext(), 3);
        recyclerView.setPadding(paddingLeft, 0, paddingRight, 0);

        // The adapter survives view recreation. If an earlier first page came back empty or
        // failed, the matching empty or error view is shown again.
        if (adapter == null) {
            adapter = new PictureAlbumCollectionAdapter(getContext(), 3);
        } else {
            if (!firstLoad && page == 1 && adapter.getItemCount() == 0) {
                if (loadError) showLoadError();
                else showEmptyTips();
            }
        }

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new GridSpacingItemDecoration((int) DensityUtils3.dpToPx(getContext(), 9), 3) {

                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);

                        if (view != null && parent != null) {
                            int position = parent.getChildAdapterPosition(view);
                            if (position < 3) {
                                outRect.top = (int) DensityUtils3.dpToPx(PictureAlbumCollectionFragment.this.getContext(), 12);
                            }
                        }
                    }
                });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int childCount = recyclerView.getChildCount();
                // Loads more when the last attached child is the last adapter item, no request is
                // running and the previous page reported more pages.
                if (childCount > 0
                        && !loadingMore
                        && hasMore
                        && recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childCount - 1))
                        >= recyclerView.getAdapter().getItemCount() - 1) {
                    page++;
                    loadNextPage();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replays a hint that arrived with no activity, so the show report still runs once.
        if (userVisiblePending){
            setUserVisibleHint(userVisible);
            userVisiblePending = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getActivity() == null){
            userVisiblePending = true;
            userVisible = isVisibleToUser;
        } else{
            userVisible = isVisibleToUser;
            if (isVisibleToUser){
                reportMineCollectShow();
            }
        }
    }

    private void reportMineCollectShow() {
        PaintingReporter.reportEvent("mine_collect_ywh");
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // A refresh while a request runs starts nothing new.
        if (!loadingMore) {
            page = 1;
            loadNextPage();
        }
    }

    @Override
    public void showEmptyTips() {
        super.showEmptyTips();

        mLoadingView.setImageResource(R2.DrawableRes2.img_holder_empty_style3);
        mLoadingView.setTipsText(R2.StringRes2.no_data_tips);
    }

    @Override
    public boolean isViewFinished() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onResultCode(int code) {
        ToastHelper.showShort(getContext(), code);
    }

    @Override
    public void onResultMessage(String message) {
        ToastHelper.showShort(getContext(), message);
    }

    @Override
    public void showCollections(PictureAlbumCollectionData albumCollectionData) {
        firstLoad = false;
        loadError = false;

        setRefreshCompleted();

        // An empty page 1 clears the grid and shows the empty view. An empty later page undoes the
        // scroll load's page++, but only while hasMore was still true.
        if (albumCollectionData == null || albumCollectionData.mList == null || albumCollectionData.mList.isEmpty()) {
            if (page == 1) {
                adapter.clearItems();
                adapter.notifyDataSetChanged();
                showEmptyTips();
            } else {
                if (hasMore)
                    page--;
            }
            hasMore = false;
        } else {
            if (page == 1)
                adapter.clearItems();
            hideLoading();
            // For example, totalPage 3 with page 2 leaves hasMore true, so reaching the end loads
            // page 3. After page 3 it is false and scrolling stops loading.
            hasMore = albumCollectionData.totalPage > page;
            adapter.addCollections(albumCollectionData);
        }
        loadingMore = false;
    }

    @Override
    public void showLoadError() {
        loadingMore = false;
        firstLoad = false;
        setRefreshCompleted();

        // Only a failed first page replaces the grid with the error view; a failed later page
        // keeps the loaded items.
        if (page == 1) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setImageResource(R2.DrawableRes2.img_holder_error_style1);
                mLoadingView.setTipsText(R2.StringRes2.no_network_tips);
                loadError = true;
            }
        }

        // Stepping back means the next scroll to the end asks for the same page again.
        if (page > 1)
            page--;
    }

    /**
     * Marks the request as running before sending it, so the scroll listener cannot start a
     * duplicate.
     */
    private void loadNextPage() {
        loadingMore = true;
        presenter.loadCollections(page);
    }

    public void hideLoading() {
        mLoadingView.stopLoading();
        mLoadingView.hideEmptyTips();
        mLoadingView.hideErrorTips();
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    public static class FragmentRouteFactory implements Action {
        @Override
        public Object act(RouteRequest2 requestFor) {
            return createFragment(requestFor);
        }

        public Fragment createFragment(RouteRequest2 request) {
            return PictureAlbumCollectionFragment.newInstance();
        }
    }
}
