/*
 * Shows a user's picture albums as a paged vertical list, loading each page by offset through
 * PictureAlbumPresenter, which calls back showAlbums. nextOffset and hasMore come from each
 * response. Offset 0 means the first page and clears the adapter, and hasMore equal to 1 lets the
 * scroll listener request the next page once the last row is reached. loadingMore blocks
 * overlapping requests and is cleared only in showAlbums. The first page is requested when the
 * fragment first becomes visible, and pull-to-refresh reloads from offset 0 at most once every two
 * minutes.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.bplus.painting.album.api.model.PictureAlbumData;
import com.bilibili.commons.Preconditions;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.LegacyRecyclerFragment;

public class PictureAlbumFragment extends LegacyRecyclerFragment implements PictureAlbumContract.View2, ItemPagerAdapter2.FragmentFactory {
    private PictureAlbumPresenter presenter;
    private long userId;
    /**
     * 0 asks for the first page; otherwise it holds the offset the last response returned.
     */
    private long nextOffset = 0;
    private int hasMore = 0;

    private PictureAlbumAdapter listAdapter;
    private boolean loadingMore = false;
    /**
     * Visibility hints that arrive before the activity exists are saved here and replayed from
     * onActivityCreated.
     */
    private boolean pendingVisibility = false;
    private boolean userVisible = false;
    private boolean firstLoad = true;
    private long lastRefreshTime;

    public static PictureAlbumFragment newInstance(long mid) {
        PictureAlbumFragment fragment = new PictureAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("mid", mid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setUserVisibleCompat(boolean visibleToUser) {
        super.setUserVisibleCompat(visibleToUser);
        // requestPage clears firstLoad, so only the first visible call starts a load.
        if (visibleToUser && firstLoad) requestPage();
    }

    @Override
    public void onViewCreated(RecyclerView view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        // The presenter and the adapter outlive view recreation, so setupList restores the empty
        // or end state instead of reloading.
        if (presenter == null) {
            presenter = new PictureAlbumPresenter(this);
        }
        addLoadingView((ViewGroup) view.getParent());
        setupList(view);
        if (firstLoad) setRefreshStart();
        adjustLoadingView();
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong("mid", 0);
        }
    }

    private void setupList(RecyclerView recyclerView) {
        if (listAdapter == null) {
            listAdapter = new PictureAlbumAdapter(getContext(), userId);
        } else {
            // On recreation, an adapter with at most one item while still at offset 0 shows the
            // empty tips; otherwise a list with no more pages shows its end footer again.
            if (listAdapter.getItemCount() <= 1 && nextOffset == 0) {
                showEmptyTips();
            } else {
                if (hasMore == 0) listAdapter.showLoadEnd();
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int lastVisibleItemPosition;
                int childCount = recyclerView.getChildCount();
                // Paging starts only when rows exist, no request is running and the last response
                // had hasMore == 1. requestPage sets loadingMore, so later scroll events do not
                // repeat the request.
                if (childCount > 0 && !loadingMore && hasMore == 1) {
                    lastVisibleItemPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childCount - 1));
                    if (lastVisibleItemPosition >= recyclerView.getAdapter()
                            .getItemCount() - 1) {
                        if (listAdapter != null) {
                            listAdapter.showLoadingFooter();
                        }
                        requestPage();
                    }
                }
            }
        });
    }

    private void adjustLoadingView() {
        if (mLoadingView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLoadingView.getLayoutParams();
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // The loading and empty view sits 80dp below the top, centred horizontally.
            layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
            mLoadingView.requestLayout();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (pendingVisibility) {
            // Replaying through setUserVisibleHint now that the activity exists also sends the
            // visibility report.
            setUserVisibleHint(userVisible);
            pendingVisibility = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() == null) {
            pendingVisibility = true;
            userVisible = isVisibleToUser;
        } else {
            userVisible = isVisibleToUser;
            if (isVisibleToUser) {
                reportUpload();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EmoticonSpanHelper.getInstance(getContext()).clearForContext(getContext());
    }

    private void reportUpload() {
        PaintingReporter.reportEvent("centre_upload_ywh");
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The window is 2 * 60 * 1000 = 120000 ms, and lastRefreshTime starts at 0, so the first
        // refresh always passes. Resetting nextOffset to 0 makes showAlbums clear the old rows
        // when the page arrives.
        if (!loadingMore && System.currentTimeMillis() - lastRefreshTime > 2 * 60 * 1000) {//超过两分钟刷新
            lastRefreshTime = System.currentTimeMillis();
            nextOffset = 0;
            requestPage();
        } else {
            // Within two minutes, or while a page is still loading, only the spinner is stopped and no request is sent.
            setRefreshCompleted();
        }
    }

    private void requestPage() {
        if (presenter != null) {
            // Without a presenter nothing is sent and both flags stay unchanged.
            loadingMore = true;
            firstLoad = false;
            presenter.loadPicAlbumList(userId, nextOffset);
        }
    }

    @Override
    public void showAlbums(PictureAlbumData albumData) {
        setRefreshCompleted();
        loadingMore = false;
        if (albumData != null) {
            if (albumData.items != null && !albumData.items.isEmpty()) {
                // On the first page the old rows are cleared before the new ones are added, and
                // the end footer is set before adding when hasMore is 0.
                if (nextOffset == 0) {
                    listAdapter.clearData();// 清除数据
                }
                hideEmptyTips();

                if (albumData.hasMore == 0) {
                    listAdapter.showLoadEnd();//显示结束
                }
                listAdapter.addItems(albumData.items);
            } else { //首页没数据
                if (nextOffset == 0) {
                    listAdapter.clearData();// 清除数据
                    listAdapter.hideFooter();
                    listAdapter.notifyDataSetChanged();
                    showEmptyTips();
                }
            }
            // hasMore and nextOffset change only for a non-null response, even an empty one, so an
            // empty later page with hasMore 0 stops paging.
            hasMore = albumData.hasMore;
            nextOffset = albumData.nextOffset;
        } else {//nextOffset==0表示第一页,不为0表示翻页
            if (nextOffset == 0) {
                listAdapter.clearData();// 清除数据
                listAdapter.hideFooter();
                listAdapter.notifyDataSetChanged();
                showEmptyTips();
            } else {
                // A null response on a later page keeps hasMore and nextOffset, so the next scroll
                // to the end asks for the same offset again.
                listAdapter.showLoadError();
            }
        }
    }

    @Override
    public boolean isViewFinished() {
        // The view counts as finished once the activity is gone or finishing.
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void showEmptyTips() {
        if (mLoadingView != null) {
            if (!mLoadingView.isShown()) mLoadingView.setVisibility(android.view.View.VISIBLE);
            mLoadingView.setImageResource(R.drawable.img_holder_empty_style1);
            mLoadingView.setTipsText(R.string.no_data_tips);
        }
    }

    private void hideEmptyTips() {
        if (mLoadingView != null && mLoadingView.isShown()) {
            mLoadingView.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public void onResultCode(int code) {
        ToastUtils.showShort(getContext(), code);
    }

    @Override
    public void onResultMessage(String message) {
        ToastUtils.showShort(getContext(), message);
    }

    @Override
    public Fragment createFragment() {
        // The fragment serves as its own pager page, so the factory returns this instance.
        return this;
    }

    public static class PictureAlbumProvider implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return createFragment(request);
        }

        public Fragment createFragment(RouteRequest2 request) {
            Preconditions.checkNotNull(request.context, "PictureAlbumProvider cannot use null context");
            Preconditions.checkNotNull(request.extras, "PictureAlbumProvider cannot use null context");
            // A request without "mid" gives user id 0.
            long mid = request.extras != null ? request.extras.getLong("mid", 0) : 0;
            return PictureAlbumFragment.newInstance(mid);
        }
    }
}
