/*
 * Shows a category's videos, optionally narrowed to one tag, in a RecyclerView made of an order
 * header followed by video cards, with an expandable radio panel for choosing the sort order.
 * loadFirstPage picks the path from order: DEFAULT reads a cursor-based feed that can be extended
 * at both ends, and every other order reads a numbered page list. Results go through
 * RegionVideoAdapter into its single VideoDataAdapter section. Scrolling to the footer calls
 * loadMoreVideos, and pull-to-refresh in DEFAULT order prepends newer videos. The order, page,
 * cursors, hasMore and loadingMore fields are shared by all these paths, and loadingMore keeps a
 * second request from starting while one is in flight.
 */
package com.bilibili.pegasus.category;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources4;
import app.player.CountFormatter3;
import app.player.HeaderAdapter2;
import app.player.Section2;
import app.player.RecyclerAdapterBase;
import app.player.StableIdSection;
import app.player.CalendarFormatter;

import com.bilibili.app.comm.list.common.widget.ListMenus;
import com.bilibili.app.comm.list.common.widget.ToastHelper;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.pegasus.category.api.BiliVideoV2;
import com.bilibili.pegasus.category.api.RegionApiManager;
import com.bilibili.pegasus.category.api.RegionTagVideo;
import com.bilibili.pegasus.category.api.SimilarTag;
import com.bilibili.pegasus.router.PegasusRouter;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.category.CategoryMeta;
import tv.danmaku.bili.widget.TagsView;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;
import tv.danmaku.biliplayer.view.RadioGridGroup;

/**
 * Builds its list on BaseTagVideoListFragment, whose similar-tag bar, refresh layout and loading
 * view are driven from the load callbacks below.
 */
public class RegionTagFragment extends BaseTagVideoListFragment {
    /**
     * Source id passed on to PegasusRouter.openTag; it is read from the arguments in onCreate and
     * may be null.
     */
    @Nullable
    private String fromSpmid;
    /**
     * Single list section holding the video cards: local position 0 is the order header and local
     * position n is videos[n - 1].
     */
    private static class VideoDataAdapter extends StableIdSection {

        /**
         * Owned copy of the videos; RegionVideoAdapter.setVideoList and addPage change this list
         * directly and then re-index or notify.
         */
        private List<BiliVideoV2> videos;

        /**
         * A null input gives an empty list, and a non-null one is copied, so later changes to the
         * caller's list don't reach the adapter.
         */
        VideoDataAdapter(List<BiliVideoV2> videos) {
            if (videos == null) {
                this.videos = new ArrayList<>();
            } else {
                this.videos = new ArrayList<>(videos);
            }
        }

        /**
         * The header is counted only when there is at least one video, so 3 videos give 4 items
         * and 0 videos give 0 items with no header.
         */
        @Override
        public int getCount5() {
            return videos.isEmpty() ? 0 : videos.size() + 1;
        }

        @Override
        public Object getItem2(int position) {
            // Converts the absolute adapter position into an index inside this section before
            // choosing header or video.
            position = toLocalPosition(position);
            return position == 0 ? null : videos.get(position - 1);
        }

        // the first position of the section is the order header
        @Override
        public int getItemViewType(int position) {
            return position == getFirstPosition() ? 0 : 1;
        }

        // stable id built from the video id and its index in the list
        @Override
        public long getItemId8(int position) {
            // Subtracting 1 skips the header. For local position 3 this gives list index 2, and
            // the header's local position 0 gives -1.
            position = toLocalPosition(position) - 1;
            // The header gets -1. For a video, the index is shifted into the upper 32 bits and
            // ORed with the video id, so index 2 with an id of 170001 gives 2 × 2^32 + 170001 =
            // 8590104593.
            return position < 0 ? -1 : videos.get(position).videoId() | ((long) position << 32);
        }
    }

    /**
     * Row showing the current sort order's header text; tapping its text opens or closes the order
     * panel through the listener it was given.
     */
    private static class OrderHeaderHolder extends RecyclerAdapterBase.ViewHolderBase {
        private TextView orderText;

        /**
         * The listener is optional, and with none the order text is not clickable.
         */
        OrderHeaderHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            orderText = itemView.findViewById(AppResources4.IdRes2.order_select);
            if (listener != null) {
                orderText.setOnClickListener(listener);
            }
        }

        /**
         * Only an Order is shown; RegionVideoAdapter.bindHolder passes the adapter's current order
         * here, not a list item.
         */
        @Override
        public void bindData(Object item) {
            if (item instanceof Order) {
                orderText.setText(((Order) item).header);
            }
        }

        public static OrderHeaderHolder create(ViewGroup parent, View.OnClickListener listener) {
            return new OrderHeaderHolder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            AppResources4.LayoutIds.bili_app_layout_region_tag_order_header, parent, false), listener);
        }
    }

    /**
     * Video card whose stats line depends on the sort order. The same class handles both the card
     * tap and the "more" button tap.
     */
    static class RegionVideoHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
        ImageView coverView;
        View moreView;
        TintTextView infoPrimary;
        TextView titleView;
        TextView upName;
        TintTextView infoSecondary;
        /**
         * Set by RegionVideoAdapter.bindHolder before every bindData so bindStats shows the
         * figures that match the list's sort.
         */
        Order order = Order.DEFAULT;

        public RegionVideoHolder(View itemView){
            super(itemView);
            coverView = (ImageView) itemView.findViewById(AppResources4.IdRes2.cover);
            moreView = itemView.findViewById(AppResources4.IdRes2.more);
            infoPrimary = (TintTextView) itemView.findViewById(AppResources4.IdRes2.info1);
            upName = (TextView) itemView.findViewById(AppResources4.IdRes2.up);
            titleView = (TextView) itemView.findViewById(AppResources4.IdRes2.title);
            infoSecondary = (TintTextView) itemView.findViewById(AppResources4.IdRes2.info2);
            itemView.setOnClickListener(this);
            moreView.setOnClickListener(this);
        }

        /**
         * Must be called before bindData, because bindStats reads this field while binding.
         */
        public void setOrder(Order order) {
            this.order = order;
        }

        @Override
        public void bindData(Object item){
            if (item instanceof BiliVideoV2){
                BiliVideoV2 video = (BiliVideoV2) item;

                // The "more" button, which only offers the watch-later menu, is shown only when
                // jumpTo equals "av" (case ignored) and hidden otherwise.
                if (!TextUtils.isEmpty(video.jumpTo) && "av".equalsIgnoreCase(video.jumpTo)) {
                    moreView.setVisibility(View.VISIBLE);
                } else {
                    moreView.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().loadImage(video.cover, coverView);
                titleView.setText(video.title);
                upName.setText(video.name);
                bindStats(video);
                // The bound video is kept on the item view so onClick can read it back without
                // asking the adapter.
                itemView.setTag(item);
            }
        }

        /**
         * Fills two info slots. The first shows the figure the list is sorted by, and the second
         * usually shows play count, or danmaku count when play count is already first.
         */
        private void bindStats(BiliVideoV2 video) {
            switch (order) {
                case NEWEST:
                    // ptime is multiplied by 1000 to turn seconds into the milliseconds passed to
                    // the relative-time formatter, so 1,600,000,000 becomes 1,600,000,000,000. No
                    // icon is shown and the second slot is hidden in this case.
                    infoPrimary.setText(itemView.getResources().getString(
                            AppResources4.TextIds.br_video_create_fmt,
                            CalendarFormatter.getRelativeTime(itemView.getContext(), video.ptime * 1000L)));
                    infoPrimary.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    infoSecondary.setVisibility(View.GONE);
                    break;
                // The DM, COMMENT and STOW branches differ only in the counter and icon of the
                // first slot: danmaku, reply or favourite.
                case DM:
                    infoPrimary.setText(CountFormatter3.formatCount(video.danmaku, "--"));
                    infoPrimary.setCompoundDrawablesWithIntrinsicBounds(
                            AppResources4.DrawableIds.ic_info_danmakus, 0, 0, 0);
                    infoPrimary.setCompoundDrawableTintsById(AppResources4.ColorIds.index_card_text_light, 0, 0, 0);
                    infoSecondary.setText(CountFormatter3.formatCount(video.play, "--"));
                    infoSecondary.setVisibility(View.VISIBLE);
                    infoSecondary.setCompoundDrawablesWithIntrinsicBounds(
                            AppResources4.DrawableIds.ic_info_views, 0, 0, 0);
                    infoSecondary.setCompoundDrawableTintsById(AppResources4.ColorIds.index_card_text_light, 0, 0, 0);
                    break;
                case COMMENT:
                    infoPrimary.setText(CountFormatter3.formatCount(video.reply, "--"));
                    infoPrimary.setCompoundDrawablesWithIntrinsicBounds(
                            AppResources4.DrawableIds.ic_info_comments, 0, 0, 0);
                    infoPrimary.setCompoundDrawableTintsById(AppResources4.ColorIds.index_card_text_light, 0, 0, 0);
                    infoSecondary.setText(CountFormatter3.formatCount(video.play, "--"));
                    infoSecondary.setVisibility(View.VISIBLE);
                    infoSecondary.setCompoundDrawablesWithIntrinsicBounds(
                            AppResources4.DrawableIds.ic_info_views, 0, 0, 0);
                    infoSecondary.setCompoundDrawableTintsById(AppResources4.ColorIds.index_card_text_light, 0, 0, 0);
                    break;
                case STOW:
                    infoPrimary.setText(CountFormatter3.formatCount(video.favourite, "--"));
                    infoPrimary.setCompoundDrawablesWithIntrinsicBounds(
                            AppResources4.DrawableIds.ic_info_favorite, 0, 0, 0);
                    infoPrimary.setCompoundDrawableTintsById(AppResources4.ColorIds.index_card_text_light, 0, 0, 0);
                    infoSecondary.setText(CountFormatter3.formatCount(video.play, "--"));
                    infoSecondary.setVisibility(View.VISIBLE);
                    infoSecondary.setCompoundDrawablesWithIntrinsicBounds(
                            AppResources4.DrawableIds.ic_info_views, 0, 0, 0);
                    infoSecondary.setCompoundDrawableTintsById(AppResources4.ColorIds.index_card_text_light, 0, 0, 0);
                    break;
                // Covers DEFAULT and any order not listed above, putting play count first and
                // danmaku count second.
                default:
                    infoPrimary.setText(CountFormatter3.formatCount(video.play, "--"));
                    infoPrimary.setCompoundDrawablesWithIntrinsicBounds(
                            AppResources4.DrawableIds.ic_info_views, 0, 0, 0);
                    infoPrimary.setCompoundDrawableTintsById(AppResources4.ColorIds.index_card_text_light, 0, 0, 0);
                    infoSecondary.setText(CountFormatter3.formatCount(video.danmaku, "--"));
                    infoSecondary.setVisibility(View.VISIBLE);
                    infoSecondary.setCompoundDrawablesWithIntrinsicBounds(
                            AppResources4.DrawableIds.ic_info_danmakus, 0, 0, 0);
                    infoSecondary.setCompoundDrawableTintsById(AppResources4.ColorIds.index_card_text_light, 0, 0, 0);
                    break;
            }
        }

        /**
         * Inflates the card layout without attaching it, as RecyclerView requires for a new
         * holder.
         */
        static RegionVideoHolder create(ViewGroup parent){
            return new RegionVideoHolder(LayoutInflater.from(parent.getContext())
                    .inflate(AppResources4.LayoutIds.bili_app_layout_region_tag_video, parent, false));
        }

        /**
         * A tap on the "more" view opens a floating menu with a watch-later entry. Any other tap
         * opens the video and records the click, with the sort order sent as ordinal + 1.
         */
        @Override
        public void onClick(View v) {
            final Context ctx = v.getContext();
            Object item = itemView.getTag();

            if (item instanceof BiliVideoV2) {
                // Both the card and the "more" view use this listener, so the clicked view's id
                // decides which action runs.
                if (v.getId() == AppResources4.IdRes2.more) {
                    List menuItems = new ArrayList<>();
                    menuItems.add(ListMenus.createWatchLaterItem(ctx, ctx.getString(AppResources4.TextIds.pegasus_category_tag_pager), ((BiliVideoV2) item).param));
                    ListMenus.showFloatMenu(ctx, v, menuItems);
                } else {
                    CategoryRouter.openVideoCard(ctx, (BiliVideoV2) item, 5, 22, "traffic.area-other-tab.0.0");
                    CategoryTracker.trackSubdirectoryVideoCardClick(((BiliVideoV2) item).rname, String.valueOf(order.ordinal() + 1), ((BiliVideoV2) item).param);
                }
            }
        }
    }

    /**
     * Adapter with two view types, header (0) and video card (1). It keeps the current order for
     * the header and the cards, and holds at most one VideoDataAdapter section.
     */
    private static class RegionVideoAdapter extends RecyclerAdapterBase {

        /**
         * Created by the first non-empty setVideoList and reused after that; addPage does nothing
         * while it is null.
         */
        VideoDataAdapter videoAdapter;
        /**
         * Order shown by the header and passed to each card on bind.
         */
        private Order order;
        private View.OnClickListener headerListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolderBase) holder, position);
        }

        RegionVideoAdapter(View.OnClickListener headListener) {
            this.headerListener = headListener;
        }

        /**
         * View type 0 gives the header, 1 gives a video card, and any other type gives null.
         */
        public ViewHolderBase createHolder(ViewGroup parent, int viewType){
            return viewType == 1 ? RegionVideoHolder.create(parent): viewType == 0 ? OrderHeaderHolder.create(parent, headerListener) : null ;
        }

        /**
         * Positions with no section are skipped, and the header is bound with the order object
         * rather than with getItem2, which returns null for it.
         */
        @Override
        public void bindHolder(ViewHolderBase holder, int position) {
            Section2 section = getSectionForPosition(position);
            if(section != null){
                // The order is set before bindData because bindStats picks its fields from it.
                if (holder instanceof RegionVideoHolder) {
                    ((RegionVideoHolder) holder).setOrder(order);
                    holder.bindData(section.getItem2(position));
                } else if (holder instanceof OrderHeaderHolder) {
                    holder.bindData(order);
                }
            }
        }

        public void setOrder(Order order) {
            // The order is stored only when position 0 is the order header (type 0). Otherwise the next non-empty
            // setVideoList carries the order, since it also sets it.
            if(getItemViewType(0) == 0){
                this.order = order;
                notifyItemChanged(0);
            }
        }

        /**
         * Replaces the whole list and re-sorts the display under the new order.
         */
        public void setVideoList(List<BiliVideoV2> videos, Order order){
            // A null or empty result leaves both the old list and the old order as they are.
            if(videos != null && !videos.isEmpty()){
                this.order = order;
                // The first call adds the section, and later calls refill its existing list so the
                // section stays registered only once.
                if (videoAdapter == null) {
                    videoAdapter = new VideoDataAdapter(videos);
                    appendSection(videoAdapter);
                } else {
                    videoAdapter.videos.clear();
                    videoAdapter.videos.addAll(videos);
                }
                refresh();
            }
        }

        // top: newer videos are put in front; otherwise they are appended and the inserted range is notified
        void addPage(List<BiliVideoV2> videos, boolean top){
            if(videos != null && !videos.isEmpty() && videoAdapter != null){
                if(top){
                    videoAdapter.videos.addAll(0, videos);
                    refresh();
                }else{
                    // Worked out before adding so it points just past the last old video. With the
                    // section starting at 0 and holding 3 videos, the count is 4, so adding 2
                    // videos notifies positions 4 and 5.
                    final int offset = videoAdapter.getFirstPosition() + videoAdapter.getCount5();
                    videoAdapter.videos.addAll(videos);
                    // The section index must be rebuilt before the insert is notified, so the
                    // positions RecyclerView asks for already map to the new videos.
                    rebuildIndex(false);
                    notifyItemRangeInserted(offset, videos.size());
                }
            }
        }
    }

    /**
     * Category from the "category" argument; its tid is the region id whenever no tag is selected.
     */
    private CategoryMeta categoryMeta2;
    /**
     * First-page result of the DEFAULT feed. It is null until one loads and reset to null on an
     * order change, which makes onRefresh choose between a first load and a newer-items load.
     */
    private RegionTagVideo regionVideo;
    private RegionVideoAdapter adapter3;

    /**
     * Measured height of the radio group. It stays 0 until the first time showOrderPanel runs, and
     * the height animations start or end at it.
     */
    private int orderHeight;
    /**
     * Next page number to request in sorted orders. loadOrderedFirstPage sets it to 1 and each
     * non-empty page adds 1, so it is 2 after the first page.
     */
    private int page;
    /**
     * Cursor for newer videos in DEFAULT order; it is replaced only by a positive cTop.
     */
    private long topCursor;
    /**
     * Cursor for older videos in DEFAULT order; it is replaced only by a positive cBottom.
     */
    private long bottomCursor;
    /**
     * Set true by each successful first page and false when a load-more returns nothing, which
     * stops the scroll trigger.
     */
    private boolean hasMore;
    /**
     * True while a first-page or load-more request is running. It blocks scroll-triggered loads,
     * pulling newer items and applying a new order.
     */
    private boolean loadingMore;
    private ViewGroup loadingView5;
    private View orderFrame, orderContent, orderShadow;
    private RadioGridGroup radioGroup;
    private Order order;
    /**
     * Tag chosen for this list, or null for the whole category; it changes the region and tag ids
     * sent with every request.
     */
    private SimilarTag selectedTag;

    /**
     * Toggles the order panel from the header. It needs the host to be CategoryPagerActivity,
     * because the panel is placed against that activity's app bar.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() instanceof CategoryPagerActivity) {
                if (orderFrame.getVisibility() == View.VISIBLE) {
                    initFilterView();
                } else {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int[] location2 = new int[2];
                    ((CategoryPagerActivity) getActivity()).appBarLayout.getLocationOnScreen(location2);
                    // Vertical distance from the app bar's top to the header's top, so the panel
                    // opens right over the header. A header at y 420 with the app bar at y 100
                    // gives 320.
                    int offset = location[1] - location2[1];

                    showOrderPanel(offset);
                }
            }
        }
    };

    /**
     * Puts the category and source id into the "category" and "from_spmid" arguments that onCreate
     * reads back.
     */
    static RegionTagFragment newInstance(CategoryMeta categoryMeta, @Nullable String fromSpmid) {
        Bundle args = new Bundle();
        args.putParcelable("category", categoryMeta);
        args.putString("from_spmid", fromSpmid);

        RegionTagFragment instance = new RegionTagFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected BaseCategoryAdapter<SimilarTag> createAdapter() {
        return new SimilarTagTitleAdapter();
    }

    @Override
    protected TagsView.TagsAdapter createTagsAdapter() {
        return new SimilarTagTagsAdapter(similarTags);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Selected tag, order and similar tags come back from saved state under the keys written
        // in onSaveInstanceState. A fresh start has no tag, uses NEWEST and fetches the similar
        // tags again.
        selectedTag = savedInstanceState == null ? null : savedInstanceState.getParcelable("selectedTag");
        order = savedInstanceState == null ? Order.NEWEST : (Order) savedInstanceState.getSerializable("selectedOrder");
        similarTags = savedInstanceState == null ? null : savedInstanceState.<SimilarTag>getParcelableArrayList("hotTags");
        categoryMeta2 = getArguments().getParcelable("category");
        // Created here, before any view exists, so onListAttached can wrap the same adapter
        // instance.
        adapter3 = new RegionVideoAdapter(headerClickListener);
        adapter3.setOrder(order);
        if (getArguments() != null) {
            fromSpmid = getArguments().getString("from_spmid");
        }
    }

    /**
     * The keys must match the ones read in onCreate, or the order and tag are lost when the
     * fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectedTag", selectedTag);
        outState.putSerializable("selectedOrder", order);
        outState.putParcelableArrayList("hotTags", similarTags);
    }

    /**
     * Wraps adapter3 in HeaderAdapter2 with the loading view as footer, so the footer is always
     * the last adapter position, which the scroll listener relies on.
     */
    @Override
    protected void onListAttached() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        loadingView5 = (ViewGroup) LayoutInflater.from(recyclerView.getContext())
                .inflate(AppResources4.LayoutIds.bili_app_layout_loading_view, recyclerView, false);
        // The footer starts invisible but still takes space, until a load-more shows it or a
        // first-page load hides it.
        loadingView5.setVisibility(View.INVISIBLE);
        final HeaderAdapter2 headerAdapter = new HeaderAdapter2(adapter3);
        headerAdapter.addFooterView(loadingView5);
        recyclerView.setAdapter(headerAdapter);
        // A load-more starts when the last attached child is the last adapter item, which is the
        // footer, and no load is running with more pages still available.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleChildCount = recyclerView.getChildCount();
                if (visibleChildCount > 0) {
                    if (canLoadMore()) {
                        int lastItemPos = visibleChildCount - 1;
                        View lastVisibleItemView = recyclerView.getChildAt(lastItemPos);
                        RecyclerView.Adapter rvAdapter = recyclerView.getAdapter();
                        if (recyclerView.getChildAdapterPosition(lastVisibleItemView) == rvAdapter.getItemCount() - 1) {
                            loadMoreVideos();
                        }
                    }
                }
            }
        });
        final int spacing = recyclerView.getResources().getDimensionPixelSize(AppResources4.DimenIds.item_spacing);
        // Spacing comes from padding set on each view instead of offsets, and shouldDrawItem
        // returning false keeps the divider from being drawn.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()){

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if(view != loadingView5){
                        int left = spacing, right = spacing, bottom = spacing;
                        // Adapter position 0, the order header, gets no side or bottom padding,
                        // while cards get item_spacing on the left, right and bottom; the footer
                        // is left as it is.
                        if(parent.getChildAdapterPosition(view) == 0){
                            left = right = bottom = 0;
                        }
                        view.setPadding(left, 0, right, bottom);
                    }
                }

                @Override
                protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                    return false;
                }
            });
    }

    /**
     * More can be loaded only when no request is running and the last reply did not report the end
     * of the list.
     */
    private boolean canLoadMore() {
        return !loadingMore && hasMore;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initOrderViews(view);
    }

    /**
     * Finds the order panel views and links each radio button to an Order. Tapping the dimmed
     * frame outside the panel collapses it.
     */
    public void initOrderViews(View root) {
        orderFrame = root.findViewById(AppResources4.IdRes2.order_frame);
        orderFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFilterView();
            }
        });
        orderContent = root.findViewById(AppResources4.IdRes2.order_content);
        orderShadow = orderContent.findViewById(AppResources4.IdRes2.order_shadow);
        radioGroup = (RadioGridGroup) orderContent.findViewById(AppResources4.IdRes2.radio_group);
        // NEWEST is checked first, and the loop below moves the check to the button matching the
        // restored order.
        radioGroup.check(AppResources4.IdRes2.order_newest);
        for (int i =0; i < radioGroup.getChildCount(); i++) {
            Order[] orders = Order.values();
            View child = radioGroup.getChildAt(i);
            // Child i is tagged with Order.values()[i], so the radio buttons must follow the
            // enum's declaration order and there cannot be more buttons than orders.
            child.setTag(orders[i]);
            if (order != null && order.ordinal() == i) {
                radioGroup.clearCheck();
                radioGroup.check(child.getId());
            }
        }
        // A choice always collapses the panel. While a load is running, the new choice is not
        // copied into order and no reload starts.
        radioGroup.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged3(RadioGridGroup group, int checkedId) {
                initFilterView();
                if (!loadingMore) {
                    order = (Order) group.findViewById(checkedId).getTag();
                    adapter3.setOrder(order);
                    // Clearing the DEFAULT feed result makes a later onRefresh in DEFAULT order
                    // load a fresh first page instead of newer items.
                    regionVideo = null;
                    loadFirstPage();
                    if (selectedTag == null) {
                        CategoryTracker.trackSubdirectorySortClick(categoryMeta2.mTypeName, String.valueOf(order.ordinal() + 1));
                    }
                }
            }
        });
    }

    /**
     * Opens the panel at the given top offset, with negative offsets clamped to 0, and animates
     * the radio group's height from 0 to its measured height.
     */
    public void showOrderPanel(int offset) {
        orderFrame.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) orderContent.getLayoutParams();
        layoutParams.topMargin = offset < 0 ? 0 : offset;
        orderContent.setLayoutParams(layoutParams);
        if (orderHeight == 0) {
            // measure the radio group once before the first expand animation
            radioGroup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the measurement and animation happen only
                    // once. Returning false skips the frame that would show the group at full
                    // height before the animation starts.
                    radioGroup.getViewTreeObserver().removeOnPreDrawListener(this);
                    orderHeight = radioGroup.getHeight();
                    ValueAnimator valueAnimator = createHeightAnimator(0, orderHeight);
                    valueAnimator.setTarget(radioGroup);
                    valueAnimator.start();
                    return false;
                }
            });
        } else {
            ValueAnimator valueAnimator = createHeightAnimator(0, orderHeight);
            valueAnimator.setTarget(radioGroup);
            valueAnimator.start();
        }

    }

    /**
     * Collapses the radio group from orderHeight to 0 and only then hides the whole frame, so the
     * collapse stays visible while it runs.
     */
    public void initFilterView() {
        ValueAnimator animator = createHeightAnimator(orderHeight, 0);
        animator.setTarget(radioGroup);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                orderFrame.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * 200 ms height animation with ease in and out. Each frame sets the group's height and fades
     * the shadow in line with it.
     */
    private ValueAnimator createHeightAnimator(int start, int end) {
        final int delta = end - start;
        final int duration = 200;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                int value = (Integer) a.getAnimatedValue();
                // Alpha is the share of the distance covered, scaled to 0–255. With a height of
                // 300 and a value of 150 this gives 127 when opening, and -127 when closing
                // because delta is negative, which abs turns back into 127.
                int alpha = (int) ((float) value / delta * 255);
                orderShadow.getBackground().mutate().setAlpha(Math.abs(alpha));
                radioGroup.getLayoutParams().height = value;
                radioGroup.requestLayout();
            }
        });
        return valueAnimator;
    }

    /**
     * Clears the selection in the title adapter, scrolls the tag bar to the tapped tag, opens that
     * tag's own page and records the click. This list itself is not reloaded.
     */
    @Override
    protected void onSimilarTagSelected(int index) {
        adapter.selectPosition(-1);
        if (index >= 0) {
            tagsRecycler.smoothScrollToPosition(index);
        }
        SimilarTag similarTag = similarTags.get(index);
        PegasusRouter.openTag(getActivity(), similarTag.tid, similarTag.tname, fromSpmid);
        CategoryTracker.trackSubdirectoryTagClick(similarTag.rename, similarTag.rname, String.valueOf(similarTag.tid), similarTag.tname);
    }

    /**
     * Loads the first page the first time the fragment becomes visible with an empty adapter;
     * later visits keep the loaded list.
     */
    @Override
    protected void setUserVisibleCompat(boolean visibleToUser) {
        super.setUserVisibleCompat(visibleToUser);
        if (visibleToUser && adapter3.getItemCount() == 0) {
            loadFirstPage();
        }
    }

    /**
     * Only DEFAULT order does more here: with no first page yet it loads one, and otherwise it
     * fetches videos newer than topCursor and puts them at the top.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if (order == Order.DEFAULT) {
            if (regionVideo == null) {
                loadFirstPage();
            } else {
                loadMoreDefaultOrder();
            }
        }
    }

    /**
     * DEFAULT order loads the cursor feed. Other orders load page 1 and the similar tags, and each
     * call is counted as one request.
     */
    private void loadFirstPage() {
        if (order == Order.DEFAULT) {
            loadDefaultOrderFirstPage();
        } else {
            loadOrderedFirstPage();
            loadSimilarTags();
        }
        CategoryTracker.trackSubdirectoryRequestTimes(categoryMeta2.mTypeName);
    }

    /**
     * Skips the request when tags are already held, for example after restoring from saved state.
     */
    private void loadSimilarTags() {
        if (similarTags == null || similarTags.isEmpty()) {
            RegionApiManager.loadSimilarTags(categoryMeta2.mTid, new ApiCallback<List<SimilarTag>>() {
                @Override
                public boolean isCancel() {
                    return activityDie();
                }

                @Override
                public void onDataSuccess(List<SimilarTag> tags) {
                    // An empty list, or one whose first entry is null, clears the tags so
                    // updateTagsBar shows none.
                    if (tags == null || tags.size() <= 0 || tags.get(0) == null) {

                        similarTags = null;

                    } else {

                        similarTags = new ArrayList<>();
                        similarTags.addAll(tags);

                    }
                    updateTagsBar();
                }

                @Override
                public void onError(Throwable t) {
                    loadingView.showError();

                }
            });

        }
    }

    /**
     * Loads the DEFAULT feed from the start: recommended videos come first and are flagged
     * hotRecommend, followed by the newest videos. The reply also sets both cursors.
     */
    private void loadDefaultOrderFirstPage() {
        hideLoadingFooter();
        hideLoading();
        showSwipeRefreshLayout();
        setRefreshStart();
        // Set before the request so scrolling or an order change cannot start a second load while
        // this one runs.
        loadingMore = true;
        RegionApiManager.loadRegionTagVideos(getRegionId(), getTagId(), new ApiCallback<RegionTagVideo>() {
            @Override
            public boolean isCancel() {
                return activityDie();
            }

            @Override
            public void onDataSuccess(@Nullable RegionTagVideo regionTagVideo) {

                setRefreshCompleted();
                loadingMore = false;
                if (regionTagVideo != null && regionTagVideo.getTotalCount() > 0) {
                    regionVideo = regionTagVideo;
                    // Cursors that are not positive are stored as 0.
                    topCursor = regionVideo.cTop > 0 ? regionVideo.cTop : 0;
                    bottomCursor = regionVideo.cBottom > 0 ? regionVideo.cBottom : 0;
                    hasMore = true;
                    List<BiliVideoV2> videos = new ArrayList<>();
                    if (regionTagVideo.recommend != null && !regionTagVideo.recommend.isEmpty()) {
                        for (BiliVideoV2 video : regionTagVideo.recommend) {
                            video.hotRecommend = true;
                            videos.add(video);
                        }
                    }
                    if (regionTagVideo.newVideo != null && !regionTagVideo.newVideo.isEmpty()) {
                        videos.addAll(regionTagVideo.newVideo);
                    }
                    adapter3.setVideoList(videos, order);

                } else if (adapter3.getItemCount() != 0) {
                    // An empty reply keeps a list that is already shown and only gives a toast;
                    // with nothing shown, the empty state appears.
                    ToastHelper.showToast(getActivity(), AppResources4.TextIds.index_feed_empty_hint);
                } else {
                    showEmpty();
                }


            }

            @Override
            public void onError(Throwable throwable) {
                setRefreshCompleted();
                loadingMore = false;
                if (adapter3.getItemCount() != 0) {
                    ToastHelper.showToast(getActivity(), AppResources4.TextIds.index_feed_error_hint);
                } else {
                    showLoading();
                }
            }
        });
    }

    /**
     * Loads page 1 for a sorted order and replaces the whole list through setVideoList, which also
     * applies the order to the header and cards.
     */
    private void loadOrderedFirstPage() {
        page = 1;
        hideLoadingFooter();
        hideLoading();
        showSwipeRefreshLayout();
        setRefreshStart();
        loadingMore = true;
        RegionApiManager.loadVideoList(getRegionId(), page, order.order.toString(),
                getTagId(), new ApiCallback<List<BiliVideoV2>>() {

                    @Override
                    public boolean isCancel() {
                        return activityDie();
                    }

                    @Override
                    public void onDataSuccess(@Nullable List<BiliVideoV2> videos) {
                        loadingMore = false;
                        setRefreshCompleted();
                        hideSwipeRefreshLayout();
                        if (videos == null || videos.isEmpty()) {
                            if (adapter3.getItemCount() != 0) {
                                ToastHelper.showToast(getActivity(), AppResources4.TextIds.index_feed_empty_hint);
                            } else {
                                showEmpty();
                            }
                        } else {
                            hasMore = true;
                            // Moved past the page just shown, so loadMoreVideos requests page 2
                            // next.
                            page++;
                            adapter3.setVideoList(videos, order);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        setRefreshCompleted();
                        hideSwipeRefreshLayout();
                        loadingMore = false;
                        if (adapter3.getItemCount() != 0) {
                            ToastHelper.showToast(getActivity(), AppResources4.TextIds.index_feed_error_hint);
                        } else {
                            showLoading();
                        }
                    }
                });
    }

    /**
     * Pulls videos newer than topCursor and prepends them. If a load is already running, or the
     * order is not DEFAULT, it only ends the refresh indicator.
     */
    private void loadMoreDefaultOrder() {
        if (!loadingMore && order == Order.DEFAULT) {
            setRefreshStart();
            loadingMore = true;
            hideLoading();
            RegionApiManager.loadNextRegionTagVideos(getRegionId(), getTagId(), true, topCursor, new ApiCallback<RegionTagVideo>() {
                @Override
                public boolean isCancel() {
                    return activityDie();
                }

                @Override
                public void onDataSuccess(@Nullable RegionTagVideo regionTagVideo) {
                    setRefreshCompleted();
                    loadingMore = false;
                    if (regionTagVideo == null || regionTagVideo.newVideo == null || regionTagVideo.newVideo.isEmpty()) {
                        ToastHelper.show(getActivity(), AppResources4.TextIds.no_more_data);
                    } else {
                        // A cTop of 0 keeps the previous cursor, so the next pull asks from the
                        // same point again.
                        if (regionTagVideo.cTop > 0) {
                            topCursor = regionTagVideo.cTop;
                        }
                        adapter3.addPage(regionTagVideo.newVideo, true);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    setRefreshCompleted();
                    loadingMore = false;
                    ToastHelper.showToast(getActivity(), AppResources4.TextIds.index_feed_error_hint);
                }
            });
        } else {
            setRefreshCompleted();
        }
        CategoryTracker.trackSubdirectoryRequestTimes(categoryMeta2.mTypeName);
    }

    /**
     * Appends the next batch, using bottomCursor for DEFAULT order or the page counter for other
     * orders. It is started by the scroll listener or by tapping the failed-load footer.
     */
    private void loadMoreVideos() {
        showLoadingFooter();
        // Set at once, so scroll events that arrive before the reply find canLoadMore false.
        loadingMore = true;
        if (order == Order.DEFAULT) {
            RegionApiManager.loadNextRegionTagVideos(getRegionId(), getTagId(), false, bottomCursor, new ApiCallback<RegionTagVideo>() {
                @Override
                public boolean isCancel() {
                    return activityDie();
                }

                @Override
                public void onDataSuccess(@Nullable RegionTagVideo regionTagVideo) {
                    hideLoadingFooter();
                    loadingMore = false;
                    if (regionTagVideo == null || regionTagVideo.newVideo == null || regionTagVideo.newVideo.isEmpty()) {
                        // An empty reply ends paging until a new first page sets hasMore to true
                        // again.
                        hasMore = false;
                        showNoMoreData();
                    } else {
                        // A cBottom of 0 keeps the previous cursor.
                        if (regionTagVideo.cBottom > 0) {
                            bottomCursor = regionTagVideo.cBottom;
                        }
                        adapter3.addPage(regionTagVideo.newVideo, false);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    showLoadFailed();
                    loadingMore = false;
                }
            });
        } else {
            RegionApiManager.loadVideoList(getRegionId(), page, order.order.toString(),
                    getTagId(), new ApiCallback<List<BiliVideoV2>>() {

                        @Override
                        public boolean isCancel() {
                            return activityDie();
                        }

                        @Override
                        public void onDataSuccess(@Nullable List<BiliVideoV2> videos) {
                            hideLoadingFooter();
                            loadingMore = false;
                            if (videos == null || videos.isEmpty()) {
                                hasMore = false;
                                showNoMoreData();
                            } else {
                                // The counter only moves forward on a non-empty page, so a failed
                                // request asks for the same page on retry.
                                page++;
                                adapter3.addPage(videos, false);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            showLoadFailed();
                            loadingMore = false;
                        }
                    });
        }
        CategoryTracker.trackSubdirectoryRequestTimes(categoryMeta2.mTypeName);
    }

    /**
     * Hides the footer completely so it takes no space, unlike the INVISIBLE state it starts with.
     */
    private void hideLoadingFooter() {
        if (loadingView5 != null) {
            loadingView5.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner with loading text and removes any retry click left from a failed load.
     */
    private void showLoadingFooter() {
        if (loadingView5 != null) {
            loadingView5.setOnClickListener(null);
            loadingView5.setVisibility(View.VISIBLE);
            loadingView5.findViewById(AppResources4.IdRes2.loading).setVisibility(View.VISIBLE);
            ((TextView) loadingView5.findViewById(AppResources4.IdRes2.text1)).setText(AppResources4.TextIds.br_loading);
        }
    }

    /**
     * Shows the end-of-list text without a spinner; taps do nothing.
     */
    private void showNoMoreData() {
        if (loadingView5 != null) {
            loadingView5.setOnClickListener(null);
            loadingView5.setVisibility(View.VISIBLE);
            loadingView5.findViewById(AppResources4.IdRes2.loading).setVisibility(View.GONE);
            ((TextView) loadingView5.findViewById(AppResources4.IdRes2.text1)).setText(AppResources4.TextIds.br_no_data_tips);
        }
    }

    /**
     * Shows the failure text and makes the footer tappable to run loadMoreVideos again with the
     * same page or cursor.
     */
    private void showLoadFailed() {
        if (loadingView5 != null) {
            loadingView5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMoreVideos();
                }
            });
            loadingView5.setVisibility(View.VISIBLE);
            loadingView5.findViewById(AppResources4.IdRes2.loading).setVisibility(View.GONE);
            ((TextView) loadingView5.findViewById(AppResources4.IdRes2.text1)).setText(AppResources4.TextIds.br_load_failed_with_click);
        }
    }

    /**
     * Uses the selected tag's region when a tag is chosen, and the category's tid otherwise.
     */
    private long getRegionId() {
        return selectedTag == null ? categoryMeta2.mTid : selectedTag.rid;
    }

    /**
     * Returns 0 when no tag is selected, and every request sends this value as its tag id.
     */
    private long getTagId() {
        return selectedTag == null ? 0 : selectedTag.tid;
    }
}
