/*
 * Shows a paged, pull-to-refresh grid of clip videos and routes card clicks to detail, author, tag
 * and web screens. The first page is fetched when the page is first reported shown, on retry, or
 * on refresh; a first page then triggers a banner request, and only after that does showVideos
 * insert header placeholders and hand both lists to ClipVideoAdapter. Later pages are appended to
 * the same list as the scroll listener asks for them. offset, hasMore and loading are shared by
 * these steps: an empty offset marks a first-page load, and loading keeps scroll-triggered loads
 * from starting while an index request is in flight.
 */
package com.bilibili.bplus.clipvideo.ui.videos;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.player.AppResources7;
import com.bilibili.lib.ui.BaseFragment;
import app.player.ClipAdjacentSource;
import app.player.ClipEventReporter;
import app.player.ClipNavigation;
import app.player.CodeProvider;
import app.player.DensityUtils2;
import app.player.DensityUtils3;
import app.player.EventTracker2;
import app.player.ImageUrls2;
import app.player.MusicPlayerUtils;
import app.player.ThemeManager;

import com.bilibili.bilibililive.uibase.widget.LoadingImageView;
import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipBannerModel;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipUser;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoIndex;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.ui.clipdetail.ClipDetailActivity;
import com.bilibili.bplus.clipvideo.ui.tags.ClipVideoTagActivity;
import com.bilibili.bplus.clipvideo.ui.widget.card.ClipVideoCardViewHolder;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class ClipVideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CodeProvider, ClipVideoCardViewHolder.ClipCardActionListener {
    RecyclerView recyclerView;
    StaggeredGridLayoutManager layoutManager;
    ClipVideoAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    boolean loading;
    private LoadingImageView loadingView;

    private ArrayList<ClipVideoItem> videoList;
    private List<ClipBannerModel> bannerList;
    /**
     * Empty means the next request fetches the first page; otherwise it holds the next offset from
     * the last response.
     */
    private String offset = "";
    /**
     * Holds the layout's total item count, not a visible position; updated on scroll.
     */
    private int lastVisibleItem;
    private int firstVisibleItem;
    private boolean hasMore;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the page visible to the user tracks scroll position and may load more.
            if (getUserVisibleHint()) {
                lastVisibleItem = layoutManager.getItemCount();
                int[] firstItems = layoutManager.findFirstVisibleItemPositions(null);
                if (firstItems != null && firstItems.length > 0) {
                    // Uses the first span's first visible position.
                    firstVisibleItem = firstItems[0];
                }
                loadMoreIfNeeded();
            }
        }
    };

    public static ClipVideoFragment newInstance() {
        return new ClipVideoFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts non-null so the banner callbacks and showVideos can clear and test it before any
        // banners arrive.
        bannerList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources7.LayoutIds.fragment_clip_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pauses any playing music before the views are built.
        MusicPlayerUtils.pauseMusicIfPlaying(getActivity());
        initViews(view);
    }

    private void reload() {
        loadingView.showLoading();
        loadVideos();
    }

    public void initViews(View view) {
        // Tapping the loading view, for example on the error image, shows the spinner and repeats
        // the request with the current offset.
        loadingView = LoadingImageView.create((RelativeLayout) view.findViewById(AppResources7.ViewIds.root_layout));
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        refreshLayout = (SwipeRefreshLayout) view.findViewById(AppResources7.ViewIds.refresh_layout);
        refreshLayout.setColorSchemeColors(ThemeManager.getStyleId());
        recyclerView = (RecyclerView) view.findViewById(AppResources7.ViewIds.video_recycler);
        adapter = new ClipVideoAdapter(getActivity());
        adapter.setCardListener(this);
        this.layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // 0 is GAP_HANDLING_NONE, so the manager does not move items to close column gaps by
        // itself; the listener below clears span assignments on each scroll-state change instead.
        this.layoutManager.setGapStrategy(0);
        this.layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(this.layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                layoutManager.invalidateSpanAssignments();
                // State 0 is idle; item offsets are recomputed once scrolling stops.
                if (newState == 0) {
                    recyclerView.invalidateItemDecorations();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildLayoutPosition(view);
                // The first two positions get no spacing whatever their type; every other item
                // gets 6dp on all sides.
                if (pos == 0 || pos == 1) {
                    outRect.bottom = 0;
                    outRect.top = 0;
                    outRect.right = 0;
                    outRect.left = 0;
                } else {
                    int padding = DensityUtils2.dpToPx(parent.getContext(), 6);
                    outRect.set(padding, padding, padding, padding);
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void reportPageShow() {
        super.reportPageShow();
        // A first show with no data reports "1" and starts loading; a show with data already
        // loaded reports "2" and keeps what is shown.
        if (videoList != null && adapter != null) {
            ClipEventReporter.report("vc_index", "2", "");
        } else {
            ClipEventReporter.report("vc_index", "1", "");
            reload();
        }
    }

    private void loadVideos() {
        loading = true;
        // Asks for 10 items from the current offset; isCancel drops the callback once the activity
        // is gone.
        ClipVideoPlayerApiClient.getInstance().loadClipVideoIndex(10, 1, offset, null, new ApiCallback<ClipVideoIndex>() {
            @Override
            public void onSuccess(@Nullable ClipVideoIndex data) {
                loading = false;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                handleIndex(data);
            }

            @Override
            public void onError(Throwable t) {
                loading = false;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // The error image only replaces an empty grid; with content already shown the
                // failure shows nothing.
                if (adapter == null || adapter.getItemCount() == 0) {
                    loadingView.showImage(AppResources7.DrawableIds.img_tips_error_load_error,
                            AppResources7.StringIds.tips_load_error,
                            DensityUtils3.getColor(getActivity(), AppResources7.ColorIds.gray)
                    );
                }
            }

            @Override
            public boolean isCancel() {
                return activityDie();
            }
        });
    }

    public void loadBanners(final ClipVideoIndex index) {
        ClipVideoPlayerApiClient.getInstance().loadBannerList(new ApiCallback<List<ClipBannerModel>>() {
            @Override
            public void onSuccess(@Nullable List<ClipBannerModel> data) {
                loading = false;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (data != null) {
                    // A null banner response counts as no banners, which puts the ranking entrance
                    // at position 0.
                    bannerList = data;
                } else {
                    bannerList.clear();
                }
                showVideos(index);
            }

            @Override
            public void onError(Throwable t) {
                loading = false;
                bannerList.clear();
                // A banner failure still shows the videos, just without the banner row.
                showVideos(index);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (adapter == null || adapter.getItemCount() == 0) {
                    loadingView.showImage(AppResources7.DrawableIds.img_tips_error_load_error,
                            AppResources7.StringIds.tips_load_error,
                            DensityUtils3.getColor(getActivity(), AppResources7.ColorIds.gray)
                    );
                }
            }

            @Override
            public boolean isCancel() {
                return activityDie();
            }
        });
    }

    /**
     * Both placeholders are null, so their order at the head does not matter; the result is one
     * null per header row the adapter derives from bannerList. Example: 8 videos with banners
     * become a list of 10 with nulls at 0 and 1, and 8 without banners become 9 with a null at 0.
     * index.mVideoList must be non-null here.
     */
    private void showVideos(ClipVideoIndex index) {
        // add space for banner
        if (!bannerList.isEmpty()) {
            index.mVideoList.add(0, null);
        }
        // add space for ranking
        index.mVideoList.add(0, null);

        // The cast requires the API to return an ArrayList; the fragment keeps this same list and
        // later appends to it.
        videoList = (ArrayList<ClipVideoItem>) index.mVideoList;
        // Only the first fill of an empty grid hides the loading view.
        if (adapter.getItemCount() == 0) {
            loadingView.hideAll();
            if (videoList == null || videoList.isEmpty()) {
                loadingView.showImageUrl(ImageUrls2.badge5,
                        AppResources7.StringIds.tips_load_empty,
                        DensityUtils3.getColor(getActivity(), AppResources7.ColorIds.gray)
                );
                return;
            }
        }
        // Banners are set first because setVideoList triggers rebinding, which reads them.
        adapter.setBannerList(bannerList);
        adapter.setVideoList(videoList);
    }

    private void handleIndex(ClipVideoIndex data) {
        if (data != null) {
            hasMore = data.mHasMore;
            // An empty offset means an initial load or refresh: banners are fetched and the list
            // replaced. Otherwise the page is appended, but only onto an existing non-empty list.
            if (TextUtils.isEmpty(offset)) {
                loadBanners(data);
            } else {
                if (videoList != null && videoList.size() > 0 && data.mVideoList != null) {
                    videoList.addAll(data.mVideoList);
                }
                adapter.setVideoList(videoList);
            }
            // Stored in both branches so the next load continues from the server's position.
            offset = data.mNextOffset;
        }
    }

    @Override
    public void onRefresh() {
        // With an empty grid the swipe spinner is swapped for the full loading view.
        if (adapter != null && adapter.getItemCount() == 0) {
            refreshLayout.setRefreshing(false);
            loadingView.showLoading();
        }
        loading = true;
        // Clearing offset sends the response down the first-page path in handleIndex.
        offset = "";
        loadVideos();
        EventTracker2.track("homepage_pull_to_refresh");
    }

    private void loadMoreIfNeeded() {
        // Loads when the first visible position is within 10 of the item count; with 30 items,
        // first visible 20 gives 30 >= 30 and loads, while first visible 19 gives 29 < 30 and
        // waits.
        if (hasMore && !loading && getUserVisibleHint() && firstVisibleItem + 10 >= lastVisibleItem) {
            loadVideos();
        }
    }

    @Override
    public void onUserClick(ClipUser user, int position) {
        ClipNavigation.openAuthorSpace(getActivity(), user.mUid, user.mName);
    }

    @Override
    public void onItemClick(ClipVideoItem item, int position) {
        // Type 0 opens the detail screen for the video id with request code 101; type 1 opens its
        // jump URL; any other type does nothing.
        if (item.mClipVideo.mType == 0) {
            Intent i = ClipDetailActivity.createIntent(getActivity());
            ClipAdjacentSource.putAdjacentArgs(i, item.mClipVideo.mId, "", "");
            startActivityForResult(i, 101);
        } else if (item.mClipVideo.mType == 1) {
            EventTracker2.track("homepage_h5_click");
            ClipNavigation.openUri(getActivity(), item.mClipVideo.mJumpUrl);
        }
    }

    @Override
    public void onTagClick(ClipVideo clipVideo, String tag) {
        // Tags of two characters or fewer are ignored: "ab" does nothing, "abc" opens the tag
        // screen.
        if (!TextUtils.isEmpty(tag) && tag.length() > 2) {
            startActivity(ClipVideoTagActivity.createIntent(getActivity(), tag, "11"));
        }
    }

    @Override
    public int getCode() {
        // A string resource id; ClipVideoActivity's pager adapter passes a page's code to
        // getString to get its tab title.
        return AppResources7.StringIds.title_clip_recommend;
    }

}
