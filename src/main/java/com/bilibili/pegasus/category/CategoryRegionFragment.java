/*
 * Shows one category's home feed as a grid RecyclerView of sections, wrapped in a HeaderAdapter2
 * with a loading footer. The tid, meta and fromSpmid come from the arguments built by newInstance.
 * The first page loads through loadRegionRecommend and rebuilds every section. Pull to refresh
 * asks loadNextRegionRecommend with the top cursor and prepends new videos. Scrolling to the end
 * asks with the bottom cursor and appends them. The loading and hasMore flags gate the follow-up
 * requests, and the three callbacks update the cursors and the footer state. The inner adapter
 * keeps the banner holder and starts or stops its auto play on attach, detach, visibility changes
 * and view destruction.
 */
package com.bilibili.pegasus.category;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources4;
import app.player.HeaderAdapter2;
import app.player.Section2;
import app.player.RecyclerAdapterBase;
import app.player.StableIdSection;

import com.bilibili.app.comm.list.common.widget.ToastHelper;
import com.bilibili.commons.Preconditions;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.pegasus.category.api.BiliVideoV2;
import com.bilibili.pegasus.category.api.CategoryIndex;
import com.bilibili.pegasus.category.api.RegionApiManager;
import com.bilibili.pegasus.category.api.RegionRecommendVideo;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.category.CategoryMeta;
import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;
import tv.danmaku.bili.widget.RecyclerView;
import tv.danmaku.bili.widget.RoundCardFrameLayout;

public class CategoryRegionFragment extends CategoryFragmentBase {

    /**
     * Read from "arg_tid" in onCreate; -1 there means no tid was supplied.
     */
    private int tid;
    private CategoryMeta meta;
    /**
     * Set only after a first page succeeds; reloadData uses it to choose between a full first-page
     * load and a refresh.
     */
    private RegionRecommendVideo cachedVideo;
    private CategoryRegionAdapter adapter;
    @Nullable
    private String fromSpmid;
    private ViewGroup loadingView;
    /**
     * Cursor for refresh requests; it is only replaced by a positive value from the server.
     */
    private long nextCursorTop = 0;
    /**
     * Cursor for load-more requests; it is first taken from the first page and later only replaced
     * by a positive value.
     */
    private long nextCursorBottom = 0;
    /**
     * Becomes true only when the first page succeeds, and false once load-more returns no videos.
     */
    private boolean hasMore;
    /**
     * Set by refresh and loadMore and cleared in their callbacks; loadFirstPage does not touch it.
     */
    private boolean loading;

    public CategoryRegionFragment() {

    }

    @SuppressWarnings("NullableProblems")
    public static CategoryRegionFragment newInstance(CategoryMeta meta, @Nullable String fromSpmid) {
        // onCreate reads "arg_tid" and "arg_meta" back from this bundle and fails when no tid is
        // found.
        Bundle args = CategoryListFragment.createArguments(meta);
        args.putString("from_spmid", fromSpmid);

        CategoryRegionFragment fragment = new CategoryRegionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With null arguments the fields keep their defaults, so tid is 0 and the check below
        // passes.
        if (args != null) {
            tid = args.getInt("arg_tid", -1);
            meta = args.getParcelable("arg_meta");
            fromSpmid = args.getString("from_spmid");
        }
        // Rejects arguments that lack "arg_tid", since the lookup default is -1.
        Preconditions.checkArgument(tid != -1);
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        final GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
        // The lookup consults the inner adapter, not the HeaderAdapter2 wrapper set below.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // view types 4 and 11 take a single column, all others the whole row
                return (type != 4 && type != 11) ? spanCount : 1;
            }
        });
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);

        // 8 dp converted to pixels, for example 16 px at a density of 2.
        final int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // Single-column cards have this padding removed from their offsets so the visible card
        // edges line up with the spacing.
        final int ratioPadding = RoundCardFrameLayout.getCardPadding(getContext());
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, spanCount) {
            @Override
            public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent,
                    android.support.v7.widget.RecyclerView.State state) {
                // The footer loading view gets no offsets, because RecyclerView zeroes outRect
                // before calling this.
                if (view != loadingView) {
                    super.getItemOffsets(outRect, view, parent, state);

                    //noinspection WrongConstant
                    int viewType = parent.getChildViewHolder(view).getItemViewType();
                    switch (viewType) {
                        case 4:
                        case 11: {
                            // For single-column cards, only sides that received spacing are
                            // reduced. The negative top pulls the card up by its padding, and the
                            // bottom leaves spacing minus padding between rows.
                            if (outRect.left > 0) {
                                outRect.left -= ratioPadding;
                            }
                            if (outRect.right > 0) {
                                outRect.right -= ratioPadding;
                            }

                            outRect.bottom = spacing - ratioPadding;
                            outRect.top = -ratioPadding;
                        }
                        break;
                        case 0: {
                            outRect.top = 0;
                            outRect.bottom = 0;
                            outRect.left = 0;
                            outRect.right = 0;
                        }
                        break;
                        case 12: {
                            outRect.bottom = spacing;
                            outRect.top = spacing;
                            outRect.right = spacing;
                            outRect.left = spacing;
                        }
                        break;
                        case 3: {
                            // Integer division happens first: a spacing of 16 gives 4 * 5 = 20,
                            // and 21 gives 5 * 5 = 25.
                            int halfSpacing = spacing / 4 * 5;
                            outRect.top = halfSpacing;
                            outRect.right = halfSpacing;
                            outRect.left = halfSpacing;
                            // With a spacing of 16 this leaves an 8 px gap under the banner.
                            outRect.bottom = spacing / 2;
                        }
                        break;
                        default: {
                            if (outRect.left > 0) {
                                outRect.left -= ratioPadding;
                            }
                            if (outRect.right > 0) {
                                outRect.right -= ratioPadding;
                            }

                            // Halves the vertical gaps that GridSpacingItemDecoration gave to
                            // full-row items.
                            outRect.top = outRect.top / 2;
                            outRect.bottom = outRect.bottom / 2;
                        }
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                int totalChild = recyclerView.getChildCount();
                if (totalChild > 0 && canLoadMore()) {
                    View lastChild = recyclerView.getChildAt(totalChild - 1);
                    // This is the HeaderAdapter2 wrapper, so its last item is the footer loading
                    // view.
                    android.support.v7.widget.RecyclerView.Adapter adp = recyclerView.getAdapter();
                    int position = recyclerView.getChildAdapterPosition(lastChild);
                    // Loads more only when the last attached child is the final item of the
                    // wrapper, and only while canLoadMore allows it.
                    if (position == adp.getItemCount() - 1) {
                        loadMore();
                    }
                }

            }
        });

        // The adapter survives view recreation, so loaded sections are kept. Only the wrapper and
        // footer are rebuilt below.
        if (adapter == null) {
            adapter = new CategoryRegionAdapter(meta, fromSpmid);
        }

        loadingView = (ViewGroup) LayoutInflater.from(recyclerView.getContext()).inflate(AppResources4.LayoutIds.bili_app_layout_loading_view, recyclerView, false);
        HeaderAdapter2 adapter2 = new HeaderAdapter2(adapter);
        adapter2.addFooterView(loadingView);

        recyclerView.setAdapter(adapter2);
        // The footer stays hidden until loadMore, showNoMoreData or showLoadFailed shows it.
        hideLoading();
    }

    private boolean canLoadMore() {
        return !loading && hasMore;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs on every activity creation, which rebinds all sections from a fresh response.
        loadFirstPage();
    }

    private void loadFirstPage() {
        hideErrorTips();
        hideLoading();
        setRefreshStart();

        // firstPageCallback fills the cursors and sections when the response arrives.
        RegionApiManager.loadRegionRecommend(tid, firstPageCallback);
        CategoryTracker.trackHomeRequestTimes(meta.mTypeName);
    }

    /**
     * loading data
     */
    @Override
    public void reloadData() {
        // Before any successful first page there are no cursors to page with, so the full load is
        // repeated.
        if (cachedVideo == null) {
            loadFirstPage();
        } else {
            refresh();
        }
    }

    private void refresh() {
        // A refresh while another request runs only stops the refresh indicator. The tracking call
        // below still counts it.
        if (!loading) {
            setRefreshStart();
            loading = true;
            hideLoading();
            // true asks for newer items above, using the top cursor.
            RegionApiManager.loadNextRegionRecommend(tid, true, nextCursorTop, refreshCallback);
        } else {
            setRefreshCompleted();
        }
        CategoryTracker.trackHomeRequestTimes(meta.mTypeName);
    }

    private void loadMore() {
        // Ignored while a request is in flight, though the request is still tracked below.
        if (!loading) {
            loading = true;
            showLoading();

            // false asks for older items below, using the bottom cursor.
            RegionApiManager.loadNextRegionRecommend(tid, false, nextCursorBottom, loadMoreCallback);
        }

        CategoryTracker.trackHomeRequestTimes(meta.mTypeName);
    }

    @Override
    public void setUserVisibleCompat(boolean visible) {
        // Visibility is passed to the banner holder only once the adapter has items.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.onSectionsChanged(visible);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the banner auto play and drops the holder, because its view is gone while the
        // adapter object lives on.
        adapter.releaseResources();
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            // Removes any retry listener left by showLoadFailed.
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources4.IdRes2.loading).setVisibility(View.VISIBLE);
            ((TextView) loadingView.findViewById(AppResources4.IdRes2.text1)).setText(AppResources4.StringIds.br_loading);
        }
    }

    private void showNoMoreData() {
        if (loadingView != null) {
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources4.IdRes2.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(AppResources4.IdRes2.text1)).setText(AppResources4.StringIds.br_no_data_tips);
        }
    }

    private void showLoadFailed() {
        if (loadingView != null) {
            // The footer becomes a retry button. loadMore still checks the loading flag before
            // requesting again.
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources4.IdRes2.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(AppResources4.IdRes2.text1)).setText(AppResources4.StringIds.br_load_failed_with_click);
        }
    }

    /**
     * Section-based adapter for this feed: a banner section first, then one section per known
     * card, then one video section last. appendVideos and getVideoCount rely on the video section
     * being last.
     */
    private static class CategoryRegionAdapter extends RecyclerAdapterBase<CategoryViewHolder> {
        private CategoryMeta meta;
        @Nullable
        private String fromSpmid;
        /**
         * The banner or auto play holder most recently created, bound or attached. It is cleared
         * when any auto play holder detaches and in releaseResources.
         */
        AutoPlayHolder headerHolder;
        /**
         * Limits applyItemMargin to the first attach of an auto play holder during this adapter's
         * life.
         */
        boolean firstBind = true;

        CategoryRegionAdapter(CategoryMeta meta, @Nullable String fromSpmid) {
            this.meta = meta;
            this.fromSpmid = fromSpmid;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CategoryViewHolder holder = CategoryHolderFactory.createHolder(parent, viewType, meta.mTypeName, fromSpmid);
            if (holder instanceof VideoCardHolder) {
                ((VideoCardHolder) holder).setCategoryMeta(meta);
            } else if (holder instanceof CategoryBannerHolder) {
                headerHolder = (CategoryBannerHolder) holder;
                ((com.bilibili.pegasus.category.CategoryBannerHolder) holder).categoryTid = meta.mTid;
            } else if (holder instanceof RegionRankHeaderHolder) {
                // The rank header is bound with the category meta when it is created.
                holder.bindData(meta);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            if (holder instanceof CategoryBannerHolder) {
                headerHolder = (CategoryBannerHolder) holder;
            }
            super.onBindViewHolder(holder, position);
        }

        // starts the auto play of an auto play holder that shows up
        @Override
        public void onViewAttachedToWindow(CategoryViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder instanceof AutoPlayHolder) {
                if (headerHolder == null) {
                    // An already recorded holder is kept, so the holder started below is the
                    // attached one only when none was recorded.
                    headerHolder = (AutoPlayHolder) holder;
                }

                if (firstBind) {
                    applyItemMargin(headerHolder);
                    firstBind = false;
                }
                headerHolder.startAutoPlay();
            }
        }

        // stops the auto play and forgets the holder
        @Override
        public void onViewDetachedFromWindow(CategoryViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof AutoPlayHolder) {
                ((AutoPlayHolder) holder).stopAutoPlay();
                // Any detaching auto play holder clears the reference, so later visibility changes
                // do nothing until another one attaches.
                headerHolder = null;
            }
        }

        // stops the auto play of the holder
        @Override
        public void onViewRecycled(CategoryViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder instanceof AutoPlayHolder) {
                ((AutoPlayHolder) holder).stopAutoPlay();
            }
        }

        private void applyItemMargin(final AutoPlayHolder bannerHolder) {
            if (bannerHolder != null) {
                // With 1 page the start position becomes 10000. With n > 1 pages it becomes n *
                // 10, for example 40 for 4 pages, which is a multiple of n. With 0 pages nothing
                // is set.
                if (bannerHolder.getCurrentCount() == 1) {
                    bannerHolder.setCurrentPosition(10000);
                } else if (bannerHolder.getCurrentCount() > 1) {
                    bannerHolder.setCurrentPosition(bannerHolder.getCurrentCount() * 10);
                }
            }
        }

        void bindRecommend(RegionRecommendVideo recommendVideo) {
            Section2 section;
            List<Section2> sections;

            // A null response leaves only an empty banner section, so no video section exists
            // until appendVideos adds one.
            if (recommendVideo != null) {
                sections = new ArrayList<>();
                section = new SingleItemAdapter(recommendVideo.getBannerList());
                sections.add(section);
                if (recommendVideo.cards != null && !recommendVideo.cards.isEmpty()) {
                    addCards(sections, recommendVideo.cards);
                }

                List<BiliVideoV2> videos = new ArrayList<>();
                if (recommendVideo.recommend != null && !recommendVideo.recommend.isEmpty()) {
                    for (BiliVideoV2 recommendItem: recommendVideo.recommend) {
                        // Flags the response objects themselves; recommended items come before
                        // newVideo items in the single video section.
                        recommendItem.hotRecommend = true;//hot
                        videos.add(recommendItem);
                    }
                }

                if (recommendVideo.newVideo != null && !recommendVideo.newVideo.isEmpty()) {
                    videos.addAll(recommendVideo.newVideo);
                }

                section = new RegionVideoAdapter(meta, videos);
                sections.add(section);
            } else {
                sections = new ArrayList<>();
                section = new SingleItemAdapter(new ArrayList<>(0));
                sections.add(section);
            }

            setSections(sections);
        }

        void addCards(List<Section2> sections, List<CategoryIndex> cards) {
            for (CategoryIndex card : cards) {
                // Cards whose type has no case in createCard come back null and are skipped, so
                // the server order of the remaining cards is kept.
                Section2 section2 = createCard(card, CategoryIndex.Type.find(card.type));
                if (section2 != null) {
                    sections.add(section2);
                }
            }
        }

        Section2 createCard(CategoryIndex tag, CategoryIndex.Type type) {
            StableIdSection adapter = null;
            // Each handled card type gets its own section adapter; any other type leaves adapter
            // null.
            switch (type) {
                case VIDEO_CARD:
                    adapter = new CategoryContentAdapter(tag);
                    break;
                case CARD:
                    adapter = new CategoryTopicAdapter(tag);
                    break;
                case DAILY:
                    adapter = new CategoryActivityAdapter(tag);
                    break;
                case RANK:
                    adapter = new CategoryConvergeAdapter(tag);
                    break;
                case ACTIVITY_NEW:
                    adapter = new CategorySpecialAdapter(tag);
                    break;
                case SPECIAL_CARD:
                    adapter = new CategoryTitleAdapter(tag);
                    break;
                case TAG_CARD:
                    adapter = new CategoryBannerAdapter(tag);
                    break;
                case TOPIC_NEW:
                    adapter = new CategoryDailyAdapter(tag);
                    break;
            }

            return adapter;
        }

        /**
         * 追加视频，hotTop 为 true 时插入到列表头部
         */
        void appendVideos(@NonNull RegionRecommendVideo videos, boolean hotTop) {
            // The last section is the video section whenever bindRecommend got a non-null
            // response.
            Section2 section = getSectionAt(getSectionCount() - 1);
            if (section instanceof RegionVideoAdapter) {
                if (hotTop) {
                    ((RegionVideoAdapter) section).contents.addAll(0, videos.newVideo); // 插入到第一个位置
                    // A prepend shifts every video row, so the adapter's refresh is used instead
                    // of a ranged insert.
                    refresh();
                } else {
                    // Computed before adding, so it points just past the old rows: a section
                    // starting at 5 with 6 rows gives an insert at 11.
                    int position = section.getFirstPosition() + section.getCount5();
                    ((RegionVideoAdapter) section).contents.addAll(videos.newVideo);
                    // The section index must be rebuilt before notifying, so the inserted
                    // positions resolve to the new rows.
                    rebuildIndex(false);
                    notifyItemRangeInserted(position, videos.newVideo.size());
                }
            } else {
                // When the last section is not a video section, the new videos go into a fresh
                // video section at the end.
                section = new RegionVideoAdapter(meta, videos.newVideo);
                appendSection(section);
                rebuildIndex(false);

                int position = section.getFirstPosition();
                notifyItemRangeInserted(position, section.getCount5());
            }
        }

        int getVideoCount() {
            Section2 section = getSectionAt(getSectionCount() - 1);
            // Counts both recommended and new videos in the last section, or 0 when it is not a
            // video section.
            return section instanceof RegionVideoAdapter ? (((RegionVideoAdapter) section).contents == null ? 0 : ((RegionVideoAdapter) section).contents.size()) : 0;
        }

        /**
         * Starts or stops the banner auto play.
         *
         * @param show whether the fragment is visible
         */
        @Override
        public void onSectionsChanged(boolean show) {
            if (headerHolder != null) {
                if (show) {
                    headerHolder.startAutoPlay();
                } else {
                    headerHolder.stopAutoPlay();
                }
            }
        }

        @Override
        public void releaseResources() {
            super.releaseResources();
            if (headerHolder != null) {
                headerHolder.stopAutoPlay();
                headerHolder = null;
            }
        }
    }

    private ApiCallback<RegionRecommendVideo> firstPageCallback = new ApiCallback<RegionRecommendVideo>() {

        @Override
        public boolean isCancel() {
            // Every callback asks activityDie here, so results are not applied after the activity
            // is gone.
            return activityDie();
        }

        @Override
        public void onError(Throwable t) {
            setRefreshCompleted();
            showErrorTips();
        }

        @Override
        public void onDataSuccess(RegionRecommendVideo videos) {
            setRefreshCompleted();
            hideErrorTips();

            // A null body leaves cachedVideo null, so the next reloadData does a full load again.
            if (videos == null) {
                ToastHelper.showToast(getActivity(), AppResources4.StringIds.index_feed_error_hint);
            } else {
                //cache data
                cachedVideo = videos;
                hasMore = true;
                // A non-positive cursor from the server is stored as 0.
                nextCursorTop = videos.cTop > 0 ? videos.cTop : 0;
                nextCursorBottom = videos.cBottom > 0 ? videos.cBottom : 0;

                // Replaces all sections, discarding any videos appended earlier.
                adapter.bindRecommend(videos);
                if (videos.cards != null && !videos.cards.isEmpty()) {
                    for (CategoryIndex index : videos.cards) {
                        // One tracking call per card received, whether or not createCard gave it a
                        // section.
                        CategoryTracker.trackHomeCardRequestTimes(meta.mTypeName, index.title, index.type, index.cardId);
                    }
                }
            }
        }
    };

    private ApiCallback<RegionRecommendVideo> refreshCallback = new ApiCallback<RegionRecommendVideo>() {

        @Override
        public boolean isCancel() {
            return activityDie();
        }

        @Override
        public void onDataSuccess(RegionRecommendVideo videos) {
            setRefreshCompleted();
            // Cleared before the result is checked, so both empty and non-empty replies allow the
            // next request.
            loading = false;

            // An empty reply leaves the cursor unchanged, so the next refresh asks from the same
            // point.
            if (videos == null || videos.newVideo == null || videos.newVideo.isEmpty()) {
                ToastHelper.showToast(getActivity(), AppResources4.StringIds.no_more_data);
            } else {
                nextCursorTop = videos.cTop > 0 ? videos.cTop : nextCursorTop;
                adapter.appendVideos(videos, true);
            }
        }

        @Override
        public void onError(Throwable t) {
            setRefreshCompleted();
            loading = false;
            ToastHelper.showToast(getActivity(), AppResources4.StringIds.index_feed_error_hint);
        }

    };

    private ApiCallback<RegionRecommendVideo> loadMoreCallback = new ApiCallback<RegionRecommendVideo>() {

        @Override
        public boolean isCancel() {
            return activityDie();
        }

        // Any reply clears the loading flag, but only an empty one turns hasMore off. After that,
        // scrolling stops loading until a first page succeeds again.
        @Override
        public void onDataSuccess(RegionRecommendVideo videos) {
            hideLoading();
            loading = false;

            if (videos == null || videos.newVideo == null || videos.newVideo.isEmpty()) {
                hasMore = false;
                showNoMoreData();
            } else {
                nextCursorBottom = videos.cBottom > 0 ? videos.cBottom : nextCursorBottom;
                // For example, 10 shown plus 5 new is 15, which is odd, so the last new video is
                // dropped and 4 are appended. If only 1 new video arrives and the total is odd, an
                // empty list is appended.
                int videoCount = adapter.getVideoCount() + videos.newVideo.size();

                //保持视频个数为偶数，避免卡片间有空行
                if (videoCount % 2 != 0) {
                    videos.newVideo.remove(videos.newVideo.size() - 1);
                }
                adapter.appendVideos(videos, false);
            }
        }

        @Override
        public void onError(Throwable t) {
            // hasMore stays true, so the retry footer or a later scroll can request the same
            // cursor again.
            showLoadFailed();
            loading = false;
        }
    };

}
