/*
 * Shows a paged list of the user's reviews in one of two modes picked by an int type argument:
 * type 1 lists media with the user's rating and short review, type 2 lists long reviews. The
 * fragment keeps the paging state (cursor, hasMore, loading) and calls ReviewApi. Each success
 * callback takes the next cursor from the last item and passes the batch to ReviewAdapter, which
 * replaces or appends its list and rebuilds a single group. The adapter uses the review type as
 * the view type to pick one of two holders, and the holders handle clicks. Opening a long review
 * with REQUEST_CODE, or deleting one, ends in onRefresh, which loads the list again from the first
 * page.
 */
package com.bilibili.bangumi.ui.page.review;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.BangumiRouter;
import app.player.BaseLoadingAdapter;
import app.player.CallbackViewHolder;
import app.player.CountFormatter2;
import app.player.GroupedAdapter;
import app.player.ItemAdapter2;
import app.player.LoadMoreScrollListener;
import app.player.MyReviewReporter;
import app.player.ResourceIds2;
import app.player.TimeFormatter2;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor;
import com.bilibili.bangumi.data.page.review.RecommendReview;
import com.bilibili.bangumi.data.page.review.ReviewApi;
import com.bilibili.bangumi.data.page.review.ReviewMediaDetail;
import com.bilibili.bangumi.data.page.review.ReviewPublishInfo;
import com.bilibili.bangumi.data.page.review.UserReview;
import com.bilibili.bangumi.ui.common.monitor.page.BaseMonitorListFragment;
import com.bilibili.bangumi.ui.page.review.web.ReviewWebUrls;
import app.player.TabPagerAdapter;
import tv.danmaku.biliplayer.features.interact.widgets.ratingbar.ReviewRatingBar;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ImageScrollListener;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Also serves as its own pager fragment factory, so createFragment hands out this same instance.
 */
public class ReviewListFragment3 extends BaseMonitorListFragment implements TabPagerAdapter.FragmentFactory {

    /**
     * Passed to openReviewWebFromFragment and openLongReviewPublishForResult; any result with this
     * code reloads the list from the start, whatever the result code or data.
     */
    private static final int REQUEST_CODE = 22334;

    private ReviewAdapter adapter;
    private LinearLayoutManager layoutManager;

    //当前页的标记
    private String cursor = "";
    //是否还有下一页
    private boolean hasMore = false;
    //正在加载
    private boolean loading = false;

    /**
     * Static, so one value is shared by every instance; it is computed on the first onViewCreated
     * only and kept after that.
     */
    private static int cardWidth = 0;

    /**
     * Read from the arguments in onAttach; 1 and 2 are the only values the code branches on.
     */
    private int reviewType;
    private static final String TYPE = "TYPE";
    /**
     * newInstance stores only TYPE, so unless the arguments gain FROM elsewhere, getInt yields the
     * Bundle default of 0.
     */
    private static final String FROM = "FROM";

    /**
     * The type goes into the arguments Bundle rather than a field, so a recreated fragment reads
     * the same mode back in onAttach.
     */
    public static ReviewListFragment3 newInstance(int type) {
        ReviewListFragment3 fragment3 = new ReviewListFragment3();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        fragment3.setArguments(bundle);
        return fragment3;
    }

    @Override
    public void onAttach(@Nullable Context context) {
        // Read again on every attach, so the mode is set before onViewCreated, loadReviews and
        // getPageName use it.
        reviewType = getArguments().getInt(TYPE);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(RecyclerView view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Screen width minus two outer spacings, five 8dp gaps, four 3dp gaps and one side space.
        // With a width of 1080, a spacing of 24, dp results of 16 and 6 and a side space of 30,
        // that gives 1080 - 48 - (80 + 24) - 30 = 898.
        if (cardWidth == 0) {
            Context context = view.getContext();
            cardWidth = context.getResources().getDisplayMetrics().widthPixels - view.getResources().getDimensionPixelOffset(ResourceIds2.Dimen.item_spacing_12) * 2;
            cardWidth = cardWidth - (BangumiHelper.dpToPx(context, 8.0F) * 5 + BangumiHelper.dpToPx(context, 3.0F) * 4);
            cardWidth = cardWidth - context.getResources().getDimensionPixelOffset(ResourceIds2.Dimen.review_left_right_space);
        }

        layoutManager = new LinearLayoutManager(getContext());
        view.setLayoutManager(layoutManager);

        // The adapter gets the review type, so it accepts only the matching list and uses the type
        // as the view type of every item.
        adapter = new ReviewAdapter(reviewType, this);
        view.setAdapter(adapter);
        view.setBackgroundColor(view.getResources().getColor(ResourceIds2.ColorIds.daynight_color_background_card));
        // Two duties: when scrolling stops it flushes the web URLs queued by
        // LongReviewHolder.bind, and when the end is reached it asks for the next page.
        view.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ReviewWebUrls.preloadPendingUrls(getContext());
                }
            }

            @Override
            protected void onLoadMore() {
                super.onLoadMore();
                // hasMore starts false and only turns true after a non-empty page, so no load-more
                // fires before the first page has arrived.
                if (hasMore) {
                    loadReviews(true);
                }
            }
        });

        // The first load passes more=false, which starts from an empty cursor and replaces any
        // list.
        loadReviews(false);
        view.addOnScrollListener(new ImageScrollListener());
    }

    @Override
    protected void setUserVisibleCompat(boolean userVisibleCompat) {
        super.setUserVisibleCompat(userVisibleCompat);
        // Each call sends the report that matches the type, with the FROM argument; types other
        // than 1 and 2 send nothing.
        if (reviewType == 1) {
            MyReviewReporter.reportMyReviewWorks(getArguments().getInt(FROM));
        } else if (reviewType == 2) {
            MyReviewReporter.reportMyReviewLongReview(getArguments().getInt(FROM));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored, so any return from a page opened with this code, even a
        // cancel, triggers a full reload.
        if (requestCode == REQUEST_CODE) {
            onRefresh();
        }
    }

    /**
     * With more=false it fetches the first page and the adapter replaces its items; with more=true
     * it continues from the cursor of the last item loaded and the adapter appends. The loading
     * flag allows one request at a time, and both success and error callbacks clear it.
     */
    private void loadReviews(boolean more) {
        // Overlapping calls are dropped, not queued. For example, a load-more fired by scrolling
        // while the first page is still in flight does nothing.
        if (loading) return;
        loading = true;
        // The loading footer stays until hideLoading runs on success or showError runs on failure.
        adapter.showLoading();

        // Only first-page loads reset the cursor; a load-more keeps the cursor from the previous
        // page.
        if (!more) {
            cursor = "";
        }

        if (reviewType == 1) {
            ReviewApi.fetchMediaReviews(cursor, new ApiCallback<List<ReviewMediaDetail>>() {
                @Override
                public void onSuccess(List<ReviewMediaDetail> reviewMediaDetails) {
                    handleList(reviewMediaDetails);
                }

                @Override
                public boolean isCancel() {
                    // Reports activityDie(), so the request layer can treat the callback as
                    // cancelled once the host activity is gone.
                    return activityDie();
                }

                // Shows content, clears the loading flag, hides the footer and stops the refresh
                // indicator, then updates the paging state. A page of 20 items sets the cursor
                // from item 19; an empty page ends paging.
                void handleList(List<ReviewMediaDetail> reviewMediaDetails) {
                    showContent(getView());
                    loading = false;
                    adapter.hideLoading();
                    setRefreshCompleted();
                    // An empty first page shows the empty state, and addMediaDetails then clears
                    // the list. An empty later page only stops load-more, and the items already
                    // shown stay.
                    if (reviewMediaDetails.size() == 0) {
                        hasMore = false;
                        if (!more) {
                            showEmpty();
                        }
                    } else {
                        hasMore = true;
                        cursor = reviewMediaDetails.get(reviewMediaDetails.size() - 1).cursor;
                    }
                    // The more flag is passed on so the adapter knows whether to clear or append.
                    adapter.addMediaDetails(reviewMediaDetails, more);
                }

                @Override
                public void onError(Throwable t) {
                    // Clearing loading lets a later scroll or refresh retry. hasMore and cursor
                    // are not changed, so a load-more retries the same page.
                    showErrorTips(getView());
                    loading = false;
                    adapter.showError();
                    setRefreshCompleted();
                    // The toast is shown only when the error has a non-empty message.
                    if (!TextUtils.isEmpty(t.getMessage())) {
                        ToastHelper.showShort(getContext(), t.getMessage());
                    }
                }
            });
        } else if (reviewType == 2) {
            // Same flow as type 1 over RecommendReview items, with one addition: the first page
            // queues web preloads.
            ReviewApi.getRecommendReviews(cursor, new ApiCallback<List<RecommendReview>>() {
                @Override
                public boolean isCancel() {
                    return activityDie();
                }

                @Override
                public void onSuccess(List<RecommendReview> reviews0) {
                    handleList(reviews0);
                }

                void handleList(List<RecommendReview> reviews0) {
                    showContent(getView());
                    loading = false;
                    adapter.hideLoading();
                    setRefreshCompleted();
                    if (reviews0.size() == 0) {
                        hasMore = false;
                        if (!more) {
                            showEmpty();
                        }
                    } else {
                        hasMore = true;
                        cursor = reviews0.get(reviews0.size() - 1).cursor;
                        // Only the first page preloads here; items from later pages are queued
                        // when their holders bind, and the queue is flushed once scrolling goes
                        // idle.
                        if (!more) {
                            preloadWebUrls(reviews0);
                        }
                    }
                    adapter.addReviews(reviews0, more);
                }

                @Override
                public void onError(Throwable t) {
                    showErrorTips(getView());
                    loading = false;
                    adapter.showError();
                    setRefreshCompleted();
                    if (!TextUtils.isEmpty(t.getMessage())) {
                        ToastHelper.showShort(getContext(), t.getMessage());
                    }
                }

                // Queues at most the first five reviews and skips null entries or entries without
                // media, then flushes the queue. With 3 reviews, 3 are queued; with 12, the first
                // 5 are.
                private void preloadWebUrls(@NonNull List<RecommendReview> review) {
                    Context context = getContext();
                    // getContext() is null once the fragment is detached; then nothing is queued.
                    if (context == null) {
                        return;
                    }
                    for (int i = 0; i < 5 && i < review.size(); i++) {
                        if (review.get(i) != null && review.get(i).media != null) {
                            ReviewWebUrls.addReviewPreloadUrl(context, review.get(i).media.mediaId, review.get(i).reviewId);
                        }
                    }
                    ReviewWebUrls.preloadPendingUrls(context);
                }
            });
        }
    }

    /**
     * Resets the base state, then loads the first page. If a request is still in flight, the
     * loading guard turns this reload into a no-op.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        resetState();
        loadReviews(false);
    }

    @Override
    public void showEmpty() {
        // Hides the footer and rebuilds the adapter before the base class shows the empty view.
        adapter.hideLoading();
        adapter.refresh();
        // The long-review mode gets its own empty text; every other type uses the general one.
        if (reviewType == 2) {
            mLoadingView.setTipsText(ResourceIds2.Strings.bangumi_review_home_empty_long);
        } else {
            mLoadingView.setTipsText(ResourceIds2.Strings.bangumi_review_home_empty);
        }
        super.showEmpty();
        // Set after super.showEmpty(), so this image replaces any image the base call sets.
        mLoadingView.setImageResource(ResourceIds2.Drawable2.img_holder_empty_style2);
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    @NotNull
    @Override
    public String getPageName() {
        if (reviewType == 1) {
            return super.getPageName() + "$short";
        } else if (reviewType == 2) {
            return super.getPageName() + "$long";
        }
        return super.getPageName();
    }

    /**
     * Holds two lists, but addReviews only fills one when the type is 2 and addMediaDetails only
     * fills the other when the type is 1, so at most one list is ever non-empty.
     */
    static class ReviewAdapter extends BaseLoadingAdapter {

        private int reviewType;
        private ReviewListFragment3 fragment;

        private List<RecommendReview> reviews;
        private List<ReviewMediaDetail> mediaDetails;

        public ReviewAdapter(int reviewType, ReviewListFragment3 fragment) {
            super();
            this.fragment = fragment;
            this.reviewType = reviewType;
            this.reviews = new ArrayList<>();
            this.mediaDetails = new ArrayList<>();
        }

        /**
         * Calls for any type but 2 are ignored. With 10 items shown, a page of 10 with more=true
         * gives 20, and with more=false gives 10. refresh() rebuilds the groups.
         */
        public void addReviews(List<RecommendReview> reviews, boolean more) {
            if (reviewType != 2) {
                return;
            }
            if (!more) {
                this.reviews.clear();
            }
            this.reviews.addAll(reviews);
            refresh();
        }

        /**
         * Mirror of addReviews for type 1: clear on a first page, append on later pages, then
         * rebuild.
         */
        public void addMediaDetails(List<ReviewMediaDetail> details, boolean more) {
            if (reviewType != 1) {
                return;
            }
            if (!more) {
                this.mediaDetails.clear();
            }
            this.mediaDetails.addAll(details);
            refresh();
        }

        @Override
        protected void configureAdapter(GroupedAdapter.GroupBuilder ga) {
            // Because only one list is filled, the sum equals that list's size, and every item
            // gets reviewType as its view type.
            ga.addGroup(this.reviews.size() + mediaDetails.size(), reviewType);
        }

        @Override
        protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            CallbackViewHolder holder = null;
            // View type 1 builds the media holder and 2 builds the long-review holder; both get
            // the adapter and the fragment for their click handling.
            switch (viewType) {
                case 1:
                    holder = MediaReviewHolder.create(parent, this, fragment);
                    break;
                case 2:
                    holder = LongReviewHolder.create(parent, this, fragment);
                    break;
            }
            return holder;
        }

        @Override
        protected void bindItem(CallbackViewHolder holder, int position, View loadView) {
            // position is used directly as an index into the list that matches the holder type.
            // This works because only that list has items.
            if (holder instanceof MediaReviewHolder) {
                ((MediaReviewHolder) holder).bind(mediaDetails.get(position));
            } else if (holder instanceof LongReviewHolder) {
                ((LongReviewHolder) holder).bind(reviews.get(position));
            }
        }


        /**
         * Reaching the end and failing both just remove the loading footer; no separate footer is
         * shown.
         */
        @Override
        public void showNoMore() {
            hideLoading();
        }

        @Override
        public void showError() {
            hideLoading();
        }
    }

    /**
     * Shows one media with the user's rating and review. The cover and title open the review
     * detail, and the content area opens the short-review publish page.
     */
    static class MediaReviewHolder extends CallbackViewHolder implements View.OnClickListener {

        private StaticImageView coverView;
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private ReviewRatingBar ratingBar;
        private ReviewMediaDetail detail;
        private View contentLayout;
        private ReviewListFragment3 fragment;

        public MediaReviewHolder(View itemView, ItemAdapter2 adapter, ReviewListFragment3 fragment) {
            super(itemView, adapter);
            this.coverView = (StaticImageView) BangumiHelper.findView(itemView, ResourceIds2.Id.cover);
            this.titleView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.title);
            this.contentView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.content);
            this.timeView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.time);
            this.ratingBar = (ReviewRatingBar) BangumiHelper.findView(itemView, ResourceIds2.Id.rating);
            this.contentLayout = BangumiHelper.findView(itemView, ResourceIds2.Id.content_layout);
            this.coverView.setOnClickListener(this);
            this.titleView.setOnClickListener(this);
            this.contentLayout.setOnClickListener(this);
            this.fragment = fragment;
        }

        public static MediaReviewHolder create(ViewGroup parent, ItemAdapter2 adapter, ReviewListFragment3 fragment) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(ResourceIds2.LayoutIds.bangumi_item_review_home_media, parent, false);
            return new MediaReviewHolder(view, adapter, fragment);
        }

        /**
         * The rating falls back to 0 when there is no userRating. The short review is used, or the
         * long one when there is no short review.
         */
        public void bind(ReviewMediaDetail detail) {
            this.detail = detail;
            ImageLoader.getInstance().loadImageWithListener(detail.coverUrl, coverView, ImageLoadMonitor.INSTANCE);
            ratingBar.setRating(detail.userRating != null ? detail.userRating.score : 0);
            titleView.setText(detail.title);
            // Resolves to null without userRating, otherwise shortReview when present, else
            // longReview, which may also be null.
            UserReview review = detail.userRating == null ? null : detail.userRating.shortReview != null ? detail.userRating.shortReview : detail.userRating.longReview;
            if (review != null) {
                // isSeries is true only for a short review with non-empty text. A long review
                // alone, or an empty short one, shows the default string in the light colour
                // instead.
                boolean isSeries = detail.userRating.shortReview != null && !TextUtils.isEmpty(review.reviewContent);
                String text = isSeries ? review.reviewContent :
                        itemView.getResources().getString(ResourceIds2.Strings.bangumi_review_home_content_default);
                contentView.setText(text);
                contentView.setTextColor(isSeries ?
                        itemView.getContext().getResources().getColor(ResourceIds2.ColorIds.daynight_color_text_supplementary_dark) :
                        itemView.getContext().getResources().getColor(ResourceIds2.ColorIds.daynight_color_text_supplementary_light));
                // publishTime is multiplied by 1000L, so the product is computed as a long in
                // milliseconds; 90 becomes 90000.
                timeView.setText(TimeFormatter2.formatTimeAgo(itemView.getContext(), review.publishTime * 1000L, System.currentTimeMillis()));
            } else {
                // Holders are recycled, so without clearing, the previous item's text and time
                // would still show.
                contentView.setText("");
                timeView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // detail is null until the first bind, so clicks before that are ignored.
            if (detail == null || fragment == null) return;
            int id = v.getId();
            // Cover and title share one action: a report followed by opening the detail page for
            // this mediaId.
            if (id == ResourceIds2.Id.cover || id == ResourceIds2.Id.title) {
                MyReviewReporter.reportWorksCover(detail);
                BangumiRouter.openReviewDetail(v.getContext(), detail.mediaId, 0);
            }
            if (id == ResourceIds2.Id.content_layout) {
                // The content area needs a rating record; hasReview tells the publish page whether
                // a long review already exists.
                if (detail.userRating == null) return;
                MyReviewReporter.reportWorksEditor(detail);
                boolean hasReview = detail.userRating.longReview != null;
                String mediaId = String.valueOf(detail.mediaId);
                BangumiRouter.openShortReviewPublish(v.getContext(), mediaId, hasReview, 0);
            }
        }
    }

    /**
     * Shows one of the user's long reviews. A tap on the item opens the review, and the overflow
     * menu offers edit and delete.
     */
    static class LongReviewHolder extends CallbackViewHolder {

        private ReviewListFragment3 fragment;
        private TextView nameView;
        private TextView timeView;
        private TextView titleView;
        private TextView contentView;
        private ReviewRatingBar ratingBar;
        private TextView likesView;
        private TextView commentView;
        private View menuView;
        private PopupMenu popupMenu;
        private RecommendReview review;
        private String title;

        public LongReviewHolder(View itemView, ItemAdapter2 adapter, ReviewListFragment3 fragment) {
            super(itemView, adapter);
            this.fragment = fragment;
            this.nameView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.name);
            this.timeView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.time);
            this.titleView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.title);
            this.contentView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.content);
            this.ratingBar = (ReviewRatingBar) BangumiHelper.findView(itemView, ResourceIds2.Id.rating);
            this.likesView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.like);
            this.commentView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.comment);
            this.menuView = BangumiHelper.findView(itemView, ResourceIds2.Id.menu);
            // Needs both a bound review and its media. When url is empty, the review web page is
            // opened from the fragment with REQUEST_CODE, so returning reloads the list; otherwise
            // the given url is opened.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (review == null || review.media == null)
                        return;
                    MyReviewReporter.reportLongReviewContent(review);
                    if (TextUtils.isEmpty(review.url)) {
                        BangumiRouter.openReviewWebFromFragment(LongReviewHolder.this.fragment, review.media.mediaId,
                                review.reviewId, 0,REQUEST_CODE);
                    } else {
                        BangumiRouter.openUri(v.getContext(), review.url);
                    }
                }
            });
            // popupMenu is assigned further down the constructor, but this listener only runs on a
            // click after construction has finished, so it is set by then.
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (review != null) {
                        MyReviewReporter.reportLongReviewMore();
                        popupMenu.show();
                    }
                }
            });
            this.popupMenu = new PopupMenu(itemView.getContext(), menuView);
            this.popupMenu.inflate(ResourceIds2.Menu.bangumi_menu_review_home_long);
            // menuListener is a field initializer, which Java runs before the rest of the
            // constructor body, so it is already non-null here.
            this.popupMenu.setOnMenuItemClickListener(menuListener);
        }

        public static LongReviewHolder create(ViewGroup parent, ItemAdapter2 adapter, ReviewListFragment3 fragment) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(ResourceIds2.LayoutIds.bangumi_item_review_home_long, parent, false);
            return new LongReviewHolder(view, adapter, fragment);
        }

        public void bind(RecommendReview review) {
            this.review = review;
            // A review without media shows the name format filled with an empty title.
            title = itemView.getResources().getString(ResourceIds2.Strings.bangumi_review_home_my_long_name, review.media != null ? review.media.title : "");
            nameView.setText(title);
            timeView.setText(itemView.getResources().getString(ResourceIds2.Strings.bangumi_review_home_review_time_format,
                    TimeFormatter2.formatTimeAgo(itemView.getContext(), review.publishTime * 1000L, System.currentTimeMillis())));
            ratingBar.setRating(review.voterRating.score);
            titleView.setText(review.reviewTitle);
            contentView.setText(review.reviewContent);
            // A count of zero or less shows no text, for likes and replies alike.
            likesView.setText(this.review.likes > 0 ? CountFormatter2.formatCount(review.likes) : "");
            commentView.setText(this.review.reply > 0 ? CountFormatter2.formatCount(review.reply) : "");

            // Each bind queues this review's web URL for preloading; the fragment's scroll
            // listener flushes the queue when scrolling stops.
            if (this.review.media != null) {
                ReviewWebUrls.addReviewPreloadUrl(itemView.getContext(), this.review.media.mediaId, this.review.reviewId);
            }
        }

        /**
         * Handles the two menu entries. Edit opens the long-review publish page with the media and
         * review, marked for editing. Delete asks for confirmation and then calls
         * ReviewApi.deleteReview. It returns true only when one of these two was handled.
         */
        private PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = false;
                if (review != null && fragment != null) {
                    int id = item.getItemId();
                    if (id == ResourceIds2.Id.edit) {
                        MyReviewReporter.reportLongReviewEditor(review);
                        ReviewPublishInfo info = new ReviewPublishInfo();
                        info.mediaInfo = review.media;
                        info.toBeEdit = true;
                        info.userReview = review;
                        BangumiRouter.openLongReviewPublishForResult(fragment.getContext(), info, REQUEST_CODE, 0);
                        result = true;
                    } else if (id == ResourceIds2.Id.delete) {
                        MyReviewReporter.reportLongReviewDelete(review);
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                        builder.b(ResourceIds2.Strings.bangumi_review_home_long_delete_msg)
                                .a(ResourceIds2.Strings.bangumi_common_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Without media there is no mediaId, so confirming does
                                        // nothing.
                                        if (review.media != null) {
                                            final TintProgressDialog progress = new TintProgressDialog(fragment.getContext());
                                            // Style 0 is the spinner style of ProgressDialog; the
                                            // dialog stays up until the response or error callback
                                            // dismisses it.
                                            progress.setProgressStyle(0);
                                            progress.setMessage(fragment.getString(ResourceIds2.Strings.bangumi_review_hint_submitting));
                                            progress.show();
                                            ReviewApi.deleteReview(review.media.mediaId, review.reviewId, new OkRetroGeneralCallback<JSONObject>() {
                                                @Override
                                                public void onSuccess(JSONObject response) {
                                                    handleResponse(response);
                                                }

                                                @Override
                                                public boolean isCancel() {
                                                    // Ties the request to the fragment's host activity,
                                                    // as the list loads do.
                                                    return fragment.activityDie();
                                                }

                                                // Code 0 reloads the list from the first page. Any
                                                // other code is wrapped with its message in a
                                                // BiliApiException, and a JSON parse failure is
                                                // passed on as it is, so both reach the same onError
                                                // path.
                                                void handleResponse(JSONObject object) {
                                                    progress.dismiss();
                                                    try {
                                                        if (object.getInteger("code") == 0) {
                                                            fragment.onRefresh();
                                                        } else {
                                                            onError(new BiliApiException(object.getInteger("code"), object.getString("message")));
                                                        }
                                                    } catch (JSONException e) {
                                                        onError(e);
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable t) {
                                                    progress.dismiss();
                                                    // When handleVipError reports the error as handled,
                                                    // no toast is shown.
                                                    if (BangumiHelper.handleVipError(fragment.getContext(), t)) {
                                                        return;
                                                    }
                                                    // Shows the error's own message when it has one,
                                                    // otherwise a generic failure string.
                                                    if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                                                        ToastHelper.showShort(fragment.getContext(), t.getMessage());
                                                    } else {
                                                        ToastHelper.showShort(fragment.getContext(), ResourceIds2.Strings.bangumi_review_publish_failed);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                })
                                .b(ResourceIds2.Strings.bangumi_common_cancel, null)
                                .b()
                                .show();
                        // Handled as soon as the dialog is shown; the deletion itself only happens
                        // if the user confirms.
                        result = true;
                    }
                }
                return result;
            }
        };
    }
}
