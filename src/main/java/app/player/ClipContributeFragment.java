/*
 * Shows the user's submitted clip videos with offset-based paging, pull-to-refresh and delete
 * actions. loadData starts a fresh load from the current offset. Scrolling to the end clears
 * firstPage and requests the next chunk, so showVideos appends instead of replacing. The presenter
 * answers through setOffset, setHasMore, setUserInfo, showVideos, hideRefresh, showError and
 * onVideoDeleted. Videos and drafts open different action dialogs, and both paths end in
 * presenter.deleteVideo.
 */
package app.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bilibili.bilibililive.uibase.widget.LoadingImageView;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipUser;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;
import com.bilibili.bplus.clipvideo.ui.clipdetail.ClipDetailActivity;
import com.bilibili.bplus.clipvideo.ui.createcenter.DraftOperationDialog;
import com.bilibili.bplus.clipvideo.ui.createcenter.VideoOperationDialog;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import java.util.ArrayList;
import java.util.List;
import com.bilibili.lib.ui.BaseFragment;

public class ClipContributeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        CodeProvider, ClipContributeAdapter.ContributeItemListener, ClipContributeContract.ContributeView, VideoOperationDialog.VideoDeleteListener {

    private ClipContributeContract.ContributePresenter presenter;
    private LoadingImageView loadingView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ClipContributeAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Paging cursor sent with each loadVideos call. Empty means start from the top, and setOffset
     * replaces it with the value for the next chunk.
     */
    private String offset = "";
    private boolean hasMore;
    /**
     * Blocks scroll-triggered paging while a request is in flight. onRefresh and the scroll
     * listener set it, and hideRefresh clears it.
     */
    private boolean loadingMore;
    private boolean firstPage; //是否为第一次加载
    private List<ClipVideo> videos;
    private ClipUser user;
    /**
     * Starts true in initView, so only the first loadData shows the full loading view;
     * showLoadingView clears it.
     */
    private boolean showingLoadState;

    public static ClipContributeFragment newInstance() {
        ClipContributeFragment fragment = new ClipContributeFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources7.LayoutIds.bili_app_fragment_clip_contribute_view, container, false);
        initView(root);
        return root;
    }

    private void initView(View root) {
        presenter = new ClipPersonalPresenter(getContext(), this);
        loadingView = LoadingImageView.create((RelativeLayout) root.findViewById(AppResources7.ViewIds.root_layout));
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offset = "";
                loadData();
            }
        });

        refreshLayout = (SwipeRefreshLayout) root.findViewById(AppResources7.ViewIds.refresh_layout);
        refreshLayout.setColorSchemeColors(ThemeManager.getStyleId());
        recyclerView = (RecyclerView) root.findViewById(AppResources7.ViewIds.video_recycler);
        adapter = new ClipContributeAdapter(getContext());
        adapter.setListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(this);
        showingLoadState = true;
        loadData();
    }

    @Override
    protected void setUserVisibleCompat(boolean visible) {
        super.setUserVisibleCompat(visible);
        if (visible) {
            EventTracker2.track("vc_submission_show");
            ClipEventReporter.report("mine_create_vc");
        }
    }

    @Override
    public void onRefresh() {
        // Marks a request in flight so the scroll listener cannot start a paged load during the
        // refresh, and clears the offset so the first chunk is fetched again.
        loadingMore = true;
        offset = "";
        loadData();
    }

    private void loadData() {
        // Makes the next showVideos replace the list instead of appending to it. The loading
        // view's click also lands here after restarting the offset from the top.
        firstPage = true;
        refreshLayout.setRefreshing(true);
        if (showingLoadState) {
            showLoadingView();
        }
        presenter.loadVideos(offset);
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // Mirrors the flag into the adapter, so its footer row appears while more chunks remain.
        this.hasMore = hasMore;
        if (adapter != null) {
            adapter.setFooterVisible(this.hasMore);
        }
    }

    @Override
    public void setOffset(String offset) {
        this.offset = offset;
    }

    @Override
    public void showVideos(List<ClipVideo> videos) {
        // showLoadingView makes the recycler invisible; the first response brings it back and
        // drops the loading image.
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.hideAll();
        }

        if (this.videos == null) {
            this.videos = new ArrayList<>();
        }

        // A first page replaces the list with the presenter's own list, which the adapter then
        // shares. If the adapter was empty and the new list is null or empty, the empty view is
        // shown and the adapter keeps its old list. Later chunks are appended, so a null chunk
        // changes nothing.
        if (firstPage) {
            this.videos = videos;
            if (adapter.getItemCount() == 0) {
                loadingView.hideAll();
                if (this.videos == null || this.videos.isEmpty()) {
                    showEmpty();
                    return;
                }
            }
        } else {
            if (videos != null) {
                this.videos.addAll(videos);
            }
        }
        adapter.setVideos(this.videos);

        // An empty result after the update shows the empty view, for example when a refresh
        // returns nothing while old rows were on screen.
        if (this.videos.size() == 0) {
            showEmpty();
        } else {
            loadingView.hideAll();
        }
    }

    @Override
    public void hideRefresh() {
        // Clears loadingMore for the scroll listener, then stops the spinner only while the
        // fragment is still attached to a live host.
        loadingMore = false;
        if (isAdded() && !isDetached() && getActivity() != null && getHost() != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void showError() {
        // Shows the error image and empties the adapter's list in place, which also empties
        // this.videos when both hold the same list.
        loadingView.showImage(AppResources7.DrawableIds.img_holder_error_style1, AppResources7.StringIds.title_error_zoom_tip, DensityUtils3.getColor(getContext(), AppResources7.ColorIds.gray));
        if (adapter != null) {
            adapter.clearVideos();
        }
    }

    @Override
    public void showEmpty() {
        loadingView.showImage(AppResources7.DrawableIds.ic_empty_list_not_found, AppResources7.StringIds.title_no_data, DensityUtils3.getColor(getContext(), AppResources7.ColorIds.gray));
    }

    @Override
    public void onVideoClick(ClipVideo video, int position) {
        if (video != null) {
            Intent intent = ClipDetailActivity.createIntent(getContext());
            ClipVideoSource.putVideoArgs(intent, video.mId);
            // Request code 101 is matched in onActivityResult, which refreshes the list when the
            // detail screen returns RESULT_OK with data.
            startActivityForResult(intent, 101);
            EventTracker2.track("vc_submission_card_click");
        }
    }

    @Override
    public void onMoreClick(View view, final ClipVideo video, int status, final int position) {
        //更多操作
        if (status == 0) {
            // Status 0 opens VideoOperationDialog with the user from setUserInfo, which is null
            // until it arrives. A delete confirmed there comes back through onDeleteConfirmed.
            final VideoOperationDialog dialog = new VideoOperationDialog(getActivity(), video, user);
            dialog.setListener(this);
            dialog.show();
        } else {
            // Any other status opens the draft dialog. Whichever operation is picked, a confirm
            // alert follows, and OK deletes the video by id.
            final DraftOperationDialog draftDialog = new DraftOperationDialog(getActivity(), position);
            draftDialog.setListener(new DraftOperationDialog.DraftOperationListener() {
                @Override
                public void onOperationSelected(int type) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(AppResources7.StringIds.confirm_delete)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dia, int which) {
                                    presenter.deleteVideo(video.mId);
                                    EventTracker2.track("vc_submission_delete");
                                }
                            }).show();
                }
            });
            draftDialog.show();
        }
    }

    //获取用户信息
    @Override
    public void setUserInfo(ClipUser user) {
        // Stored only to hand to VideoOperationDialog.
        this.user = user;
    }

    @Override
    public void onDeleteConfirmed(long videoId) {
        presenter.deleteVideo(videoId);
        EventTracker2.track("vc_submission_delete");
    }

    @Override
    public void onVideoDeleted(long videoId) {
        // Removal goes through the adapter's shared list; once the adapter's item count reaches 0,
        // the empty view is shown.
        if (adapter != null) {
            adapter.removeVideo(videoId);
            if (adapter.getItemCount() == 0) {
                showEmpty();
            }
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
            // Holds the total item count, not a position. The end-of-list test matches the
            // collection screen: 15 items, 5 children and first visible 10 trigger a load.
            // firstPage is cleared so the chunk is appended, and loadingMore blocks repeats until
            // hideRefresh.
            int lastVisiblePosition = layoutManager.getItemCount();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int childCount = recyclerView.getChildCount();
            if (!loadingMore && hasMore && lastVisiblePosition - childCount >= 0 && (lastVisiblePosition - childCount) <= firstVisiblePosition) {
                firstPage = false;
                loadingMore = true;
                presenter.loadVideos(offset);
            }
        }
    };

    @Override
    public int getCode() {
        // Identifies this page by a string resource id.
        return AppResources7.StringIds.module_video_element_mySubmission;
    }

    /**
     * Shows the loading image and makes the list invisible while keeping its space. After one
     * call, later loads skip this step.
     */
    private void showLoadingView() {
        loadingView.showImage(AppResources7.DrawableIds.img_holder_loading_style1, AppResources7.StringIds.title_loading_tip, DensityUtils3.getColor(getContext(), AppResources7.ColorIds.gray));
        if (recyclerView != null) {
            recyclerView.setVisibility(View.INVISIBLE);
        }
        showingLoadState = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the detail screen, request 101, trigger a refresh.
        if (Activity.RESULT_OK == resultCode && data != null && 101 == requestCode) {
            onRefresh();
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

    /**
     * Router action that builds a new ClipContributeFragment for each request without reading the
     * request.
     */
    public static class ContributeFragmentRouter implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return newFragment(request);
        }

        public Fragment newFragment(RouteRequest2 request) {
            Fragment fragment = ClipContributeFragment.newInstance();
            return fragment;
        }
    }
}
