/*
 * Shows a region's recommended videos in a two-column grid with pull-to-refresh, paging on scroll,
 * and a tag panel that slides open over the list. onActivityCreated starts loadRegionVideos, which
 * sends the region request and the similar-tag request together; each success records its own
 * flag, and bindLoadedData fills the adapter only once both flags are set, whichever request
 * finishes last. After that first load, a pull fetches newer videos from topCursor, and reaching
 * the last item fetches older ones from bottomCursor. The shared loadingMore flag keeps those two
 * paging paths from running at once. showTagsPanel places the tag container, measures the content
 * height once, and animates it open; collapsing animates it back to zero.
 */
package com.bilibili.pegasus.category;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import app.player.AppResources4;
import app.player.ThemePreferences;
import app.player.ThemeUtils;

import com.bilibili.app.comm.list.common.widget.ToastHelper;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.pegasus.category.api.RegionApiManager;
import com.bilibili.pegasus.category.api.RegionRecommendVideo;
import com.bilibili.pegasus.category.api.SimilarTag;
import com.bilibili.pegasus.router.PegasusRouter;

import java.util.ArrayList;
import java.util.List;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;
import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.RoundCardFrameLayout;
import tv.danmaku.bili.widget.TagsView;

public class AdCategoryFragment extends BaseFragment {

    /**
     * Named like its type: in expressions such as RecyclerView.setAdapter the field is meant,
     * while in type positions such as RecyclerView.ViewHolder the class is meant.
     */
    private RecyclerView RecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LoadingImageView loadingView;
    private TagsView tagsView;
    private FrameLayout tagsContainer;
    private View contentView;

    private SimilarTagTagsAdapter tagsAdapter;

    /**
     * Each of the two requests sets its own flag, and they can finish in either order;
     * bindLoadedData binds nothing until both are true.
     */
    private boolean regionLoaded;
    private boolean tagsLoaded;

    /**
     * When both are non-null the first load has finished, and the refresh listener then pages
     * newer videos instead of repeating the whole load.
     */
    private ArrayList<SimilarTag> similarTags;
    private RegionRecommendVideo regionVideo;
    private CategoryRecommendAdapter adapter;

    /**
     * Set true by each successful full load and false when an older page comes back empty, which
     * stops scroll paging until the next full load.
     */
    private boolean hasMore;
    /**
     * Shared by loadNewer and loadOlder, so at most one paging request runs through those paths at
     * a time.
     */
    private boolean loadingMore;
    /**
     * Only a successful newer page moves topCursor, and only an older page moves bottomCursor; a
     * value from the server that is not positive is stored as 0.
     */
    private long topCursor;
    private long bottomCursor;


    /**
     * Stays 0 until showTagsPanel first measures contentView; later expansions reuse it as the
     * target height.
     */
    private int contentHeight;
    /**
     * Read from "arg_tid" in onCreate, or -1 when that key is absent.
     */
    private int tid;

    /**
     * Stores tid under the same "arg_tid" key that onCreate reads back.
     */
    public static Fragment newInstance(int tid) {
        Bundle args = new Bundle();
        args.putInt("arg_tid", tid);
        Fragment fragment = new AdCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when no arguments were set, so the fragment must be built
        // through newInstance or given a Bundle.
        tid = getArguments().getInt("arg_tid", -1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources4.LayoutIds.bili_app_fragment_category_advertise, container, false);
        RecyclerView = (RecyclerView) view.findViewById(AppResources4.IdRes2.recycler);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(AppResources4.IdRes2.swipe_layout);
        loadingView = (LoadingImageView) view.findViewById(AppResources4.IdRes2.loading);
        tagsView = (TagsView) view.findViewById(AppResources4.IdRes2.tags_vertical);
        tagsContainer = (FrameLayout) view.findViewById(AppResources4.IdRes2.tags_frame);
        contentView = view.findViewById(AppResources4.IdRes2.content);
        refreshLayout.setColorSchemeResources(AppResources4.ColorIds.theme_color_secondary);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A pull retries the whole first load until both datasets exist; after that it only asks
        // for newer videos.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (regionVideo != null && similarTags != null) {
                    loadNewer();
                } else {
                    loadRegionVideos();
                }
            }
        });
        // The layout manager, span lookup and adapter are created only on the first onViewCreated
        // of this fragment instance.
        if (adapter == null) {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            layoutManager.setRecycleChildrenOnDetach(true);
            RecyclerView.setLayoutManager(layoutManager);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = adapter.getItemViewType(position);
                    // type 103 takes one of the two columns, every other type spans the row
                    return viewType == 103 ? 1 : 2;
                }
            });
            adapter = new CategoryRecommendAdapter(this);
            RecyclerView.setAdapter(adapter);
        }
        // Eight dp in pixels; on a display with density 2.0 this gives 16 px.
        final int cardInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        RecyclerView.addItemDecoration(new GridSpacingItemDecoration(cardInset, 2) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                int type = holder.getItemViewType();
                // Each side that already has a positive offset is reduced by the card padding, and
                // sides at zero stay zero; for example, a left offset of 16 with a padding of 3
                // becomes 13.
                if (type == 103) {
                    int inset = RoundCardFrameLayout.getCardPadding(getContext());
                    if (outRect.left > 0) {
                        outRect.left -= inset;
                    }
                    if (outRect.right > 0) {
                        outRect.right -= inset;
                    }
                    if (outRect.top > 0) {
                        outRect.top -= inset;
                    }
                    if (outRect.bottom > 0) {
                        outRect.bottom -= inset;
                    }
                } else if (type == 102) {
                    outRect.bottom = 0;
                    outRect.top = cardInset / 2;
                } else if (type == 100 || type == 101) {
                    outRect.bottom = 0;
                    outRect.top = 0;
                    outRect.right = 0;
                    outRect.left = 0;
                }
            }
        });
        RecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires on every scroll event. loadOlder sets loadingMore before its request, so
                // hasMoreData() blocks repeats until the page returns.
                if (recyclerView.getChildCount() > 0 && hasMoreData()) {
                    View currentChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // Compares the last attached child's adapter position with the final adapter
                    // index, so paging starts only once the bottom item is on screen.
                    if (recyclerView.getChildAdapterPosition(currentChild) == adapter.getItemCount() - 1) {
                        loadOlder();
                    }
                }
            }
        });
    }

    private boolean hasMoreData() {
        return !loadingMore && hasMore;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(AppResources4.MessageIds.splash_label_ad);
        // Starts the first load here, after the views and the adapter exist.
        loadRegionVideos();
    }

    private void loadRegionVideos() {
        // The spinner is stopped by the region callbacks only; the tag request does not touch it.
        refreshLayout.setRefreshing(true);
        RegionApiManager.loadRegionRecommend(tid, new ApiCallback<RegionRecommendVideo>() {
            @Override
            public boolean isCancel() {
                return activityDie();
            }

            @Override
            public void onSuccess(@Nullable RegionRecommendVideo data) {
                regionLoaded = true;
                refreshLayout.setRefreshing(false);
                // With null data regionLoaded is still true, but bindLoadedData is not called, so
                // only the empty tips show.
                if (data == null) {
                    loadingView.showEmptyTips();
                } else {
                    regionVideo = data;
                    // Reset on every full load, so paging that stopped at an empty older page
                    // resumes.
                    hasMore = true;
                    // Clamps the cursor; a cTop of -1 or 0 is stored as 0.
                    topCursor = data.cTop > 0 ? data.cTop : 0;
                    bottomCursor = data.cBottom > 0 ? data.cBottom : 0;
                    bindLoadedData();
                }
            }

            @Override
            public void onError(Throwable error) {
                // Keeps bindLoadedData from binding until a later full load succeeds, even if an
                // older regionVideo is still held.
                regionLoaded = false;
                refreshLayout.setRefreshing(false);
                loadingView.showError();
            }
        });
        // Sent without waiting for the region reply; bindLoadedData joins the two results.
        loadSimilarTags();
    }

    private void loadNewer() {
        // The spinner is cleared at once so a pull made during an older-page load does not keep
        // spinning.
        if (loadingMore) {
            refreshLayout.setRefreshing(false);
            return;
        }
        loadingMore = true;
        refreshLayout.setRefreshing(true);
        // The true flag and topCursor set this request apart from loadOlder's false flag and
        // bottomCursor.
        RegionApiManager.loadNextRegionRecommend(tid, true, topCursor, new ApiCallback<RegionRecommendVideo>() {
            @Override
            public boolean isCancel() {
                return activityDie();
            }

            @Override
            public void onSuccess(@Nullable RegionRecommendVideo data) {
                loadingMore = false;
                refreshLayout.setRefreshing(false);
                // An empty reply leaves topCursor as it was, so the next pull asks from the same
                // point.
                if (data == null || data.newVideo == null || data.newVideo.isEmpty()) {
                    ToastHelper.show(getActivity(), AppResources4.MessageIds.no_more_data);
                } else {
                    topCursor = data.cTop > 0 ? data.cTop : 0;
                    adapter.appendVideos(data.newVideo, true);
                }
            }

            @Override
            public void onError(Throwable error) {
                loadingMore = false;
                refreshLayout.setRefreshing(false);
                ToastHelper.showError(getActivity(), AppResources4.MessageIds.index_feed_error_hint);
            }
        });
    }

    private void loadOlder() {
        // Has no guard of its own; the scroll listener checks hasMoreData() before calling it.
        loadingMore = true;
        adapter.showLoading();
        RegionApiManager.loadNextRegionRecommend(tid, false, bottomCursor, new ApiCallback<RegionRecommendVideo>() {
            @Override
            public boolean isCancel() {
                return activityDie();
            }

            @Override
            public void onSuccess(@Nullable RegionRecommendVideo data) {
                loadingMore = false;
                adapter.hideLoading();
                if (data == null || data.newVideo == null || data.newVideo.isEmpty()) {
                    // Stops scroll paging; loadNewer never sets hasMore back to true, only a full
                    // load does.
                    hasMore = false;
                    adapter.showNoMore();
                } else {
                    // drop the last item when it would leave the two-column grid with an odd count
                    int position = adapter.getVideoSectionPosition() + data.newVideo.size();
                    // If getVideoSectionPosition() returns 4 and 7 videos arrive, 4 + 7 = 11 is
                    // odd, so the seventh is removed and 6 are appended.
                    if (position % 2 != 0) {
                        data.newVideo.remove(data.newVideo.size() - 1);
                    }
                    // The cursor moves only when videos are appended; empty and error replies keep
                    // it.
                    bottomCursor = data.cBottom > 0 ? data.cBottom : 0;
                    adapter.appendVideos(data.newVideo, false);
                }
            }

            @Override
            public void onError(Throwable error) {
                loadingMore = false;
                // hasMore stays true and loadingMore is cleared, so the next scroll to the bottom
                // retries the same cursor.
                adapter.showError();
            }
        });
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        // Banner auto-play follows the page's visibility, but only once the adapter holds items.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.setBannerAutoPlay(isVisibleToUser);
        }
    }

    private void bindLoadedData() {
        // Called from both load callbacks; only the call made when both flags are set pushes
        // region data and tags into the adapter and refreshes it.
        if (regionLoaded && tagsLoaded) {
            loadingView.stopLoading();
            adapter.setRegionData(regionVideo);
            adapter.setTags(similarTags);
            adapter.refresh();
        }
    }

    private void loadSimilarTags() {
        RegionApiManager.loadSimilarTags(166, new ApiCallback<List<SimilarTag>>() {
            @Override
            public boolean isCancel() {
                return activityDie();
            }

            @Override
            public void onError(Throwable error) {
                // Shows the error view even when the region request succeeded, and clearing the
                // flag blocks binding.
                tagsLoaded = false;
                loadingView.showError();
            }

            @Override
            public void onSuccess(List<SimilarTag> data) {
                // Needs a non-empty list whose first entry is non-null. Otherwise tagsLoaded and
                // similarTags keep their earlier values, so a reload can still bind with tags from
                // a previous success.
                if (data != null && data.size() > 0 && data.get(0) != null) {
                    tagsLoaded = true;
                    // Copies into a fresh list, so the panel and the adapter use this list rather
                    // than the callback's.
                    similarTags = new ArrayList<>();
                    similarTags.addAll(data);
                }
                bindLoadedData();
            }
        });
    }

    public void showTagsPanel(int top) {
        tagsContainer.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tagsContainer.getLayoutParams();
        // A negative top is clamped; -20 becomes a margin of 0.
        params.topMargin = top < 0 ? 0 : top;
        tagsContainer.setLayoutParams(params);
        bindTags();
        // With 0, no height is known yet: the pre-draw listener waits for layout, records the
        // height, removes itself so it runs once, and returns false to skip that frame so the
        // full-height content is not drawn before the animation starts.
        if (contentHeight == 0) {
            contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                    contentHeight = contentView.getHeight();
                    expandTagsPanel();
                    return false;
                }
            });
        } else {
            expandTagsPanel();
        }
    }

    public void collapseTagsPanel() {
        hideTagsPanel();
    }

    /**
     * Builds a new tags adapter from similarTags each time the panel opens, and tints the collapse
     * icon gray only in the light theme.
     */
    private void bindTags() {
        if (ThemePreferences.isLightTheme(tagsView.getContext())) {
            int color = getResources().getColor(AppResources4.ColorIds.gray);
            ThemeUtils.tint(tagsView.getCollapseIcon(), color);
        }
        TagsView.OnCollapseClickListener listener = new TagsView.OnCollapseClickListener() {
            @Override
            public void onClick(View collapseButton) {
                collapseTagsPanel();
            }
        };
        tagsView.setOnCollapseClickListener(listener);
        // Tapping the dim area around the tags collapses the panel as the collapse icon does.
        tagsContainer.setOnClickListener(listener);
        tagsAdapter = new SimilarTagTagsAdapter(similarTags);
        tagsView.setTagsAdapter(tagsAdapter);
        tagsView.setOnTagSelectedListener(new TagsView.OnTagSelectedListener() {
            @Override
            public void onTagSelected(TagsView view, int position) {
                collapseTagsPanel();
                adapter.scrollTagsTo(position);
                // Positions index similarTags, the same list given to SimilarTagTagsAdapter, so a
                // selected position matches its tag.
                SimilarTag tag = similarTags.get(position);
                PegasusRouter.openTag(getActivity(), tag.tid, tag.tname, "traffic.ad.0.0");
                CategoryTracker.trackSubdirectoryTagClick(tag.rename, tag.rname, String.valueOf(tag.tid), tag.tname);
            }
        });
    }

    private void hideTagsPanel() {
        // Animates from the current height down to 0 and hides the container only at the end;
        // contentHeight is kept for the next expansion.
        ValueAnimator animator = createHeightAnimator(contentView.getHeight(), 0);
        animator.setTarget(contentView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tagsContainer.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    private void expandTagsPanel() {
        // Grows the content from 0 to the height measured in showTagsPanel.
        ValueAnimator animator = createHeightAnimator(0, contentHeight);
        animator.setTarget(contentView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    /**
     * Over 200 ms with ease-in-out, each frame sets contentView's height and the container
     * background's alpha to value / range × 255. Opening from 0 to 400 at value 200 gives 127.
     * Closing from 400 to 0 at value 100 gives 100 / -400 × 255 ≈ -63, so Math.abs yields 63 and
     * the backdrop fades with the height.
     */
    private ValueAnimator createHeightAnimator(int start, final int end) {
        final int range = end - start;
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                int alpha = (int) (value / (range * 1f) * 255);
                // mutate() gives this background its own state, so changing its alpha does not
                // change other drawables loaded from the same resource.
                tagsContainer.getBackground().mutate().setAlpha(Math.abs(alpha));
                final ViewGroup.LayoutParams params = contentView.getLayoutParams();
                params.height = value;
                contentView.requestLayout();
            }
        });
        return animator;
    }
}
