/*
 * Shows a paged list of long reviews for one media, fetched twenty at a time using a paging key
 * returned by each response. loadReviews() is the single entry point: it sets the loading flag,
 * then either refresh() resets the key and replaces the list, or loadMore() appends the next page.
 * Every callback clears the loading flag again. A footer below the list shows loading, a failure
 * with tap-to-retry, the end of the list, or a link to the folded reviews. The top review is
 * pinned first on page one and removed from later pages, and signing in or out reloads from the
 * start.
 */
package com.bilibili.bangumi.ui.page.review;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.BangumiRouter;
import app.player.CallbackViewHolder;
import app.player.HeaderAdapter2;
import app.player.ItemAdapter2;
import app.player.LongReviewFoldTracker;
import app.player.LongReviewTracker;
import app.player.LoadMoreScrollListener;
import app.player.ResourceIds2;
import app.player.ToastHelper;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.bangumi.data.page.review.ReviewApi;
import com.bilibili.bangumi.data.page.review.ReviewMediaDetail;
import com.bilibili.bangumi.data.page.review.ReviewPage;
import com.bilibili.bangumi.data.page.review.UserReview;
import com.bilibili.bangumi.ui.common.monitor.page.BaseMonitorListFragment;
import com.bilibili.bangumi.ui.page.review.web.ReviewWebUrls;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class ReviewListFragment extends BaseMonitorListFragment implements AccountListener {

    /**
     * Argument keys written by newInstance() and read back in onCreate().
     */
    private static final String REVIEW_MEDIA_DETAIL = "REVIEW_MEDIA_DETAIL";
    private static final String NEED_FOLD = "NEED_FOLD";
    private static final String FROM = "FROM";

    private ReviewMediaDetail mediaDetail;
    /**
     * An empty string asks the server for the first page. Each successful response replaces it
     * with the key for the next page.
     */
    private String pagingKey = "";
    /**
     * True when this list shows folded reviews. It is passed to the API, and when false it allows
     * the footer that links to the folded list.
     */
    private boolean needFold;
    /**
     * Set in loadReviews() and cleared in every success and error callback, so at most one request
     * runs at a time.
     */
    private boolean loading;
    /**
     * True only after a full page of 20 arrives, which means another page may follow.
     */
    private boolean hasMore;
    private View footerView;
    private ReviewAdapter adapter;
    private LinearLayoutManager layoutManager;
    private int from;

    public static ReviewListFragment newInstance(ReviewMediaDetail mediaDetail, boolean needFold, int from) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(REVIEW_MEDIA_DETAIL, mediaDetail);
        bundle.putBoolean(NEED_FOLD, needFold);
        bundle.putInt(FROM, from);

        ReviewListFragment fragment = new ReviewListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(ResourceIds2.string.bangumi_review_long_title);

        mediaDetail = getArguments().getParcelable(REVIEW_MEDIA_DETAIL);
        needFold = getArguments().getBoolean(NEED_FOLD);
        from = getArguments().getInt(FROM);
        if (mediaDetail == null) {
            BLog.e("Review data should not be null");
            getActivity().finish();
        }

        // spId falls back to 0 when the media has no param, and the fold flag picks which
        // list-view event is reported.
        int spId = mediaDetail.param == null ? 0 : mediaDetail.param.id;
        if (needFold) {
            LongReviewFoldTracker.reportLongReviewFold(spId, mediaDetail.mediaId, from);
        } else {
            LongReviewTracker.reportLongReviewList(spId, mediaDetail.mediaId, from);
        }

        // Paired with the unsubscribe in onDestroy(), so onChange() is not called after the
        // fragment is gone.
        BiliAccount.getInstance(getActivity()).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The header adapter wraps the review adapter so the footer view sits after the last
        // review.
        adapter = new ReviewAdapter(mediaDetail);
        HeaderAdapter2 headerAdapter = new HeaderAdapter2(adapter);

        footerView = LayoutInflater.from(getContext()).inflate(ResourceIds2.layout.bangumi_layout_review_list_footer, recyclerView, false);
        // INVISIBLE keeps the footer's space but shows nothing until the first result decides
        // which footer state to show.
        footerView.setVisibility(View.INVISIBLE);
        headerAdapter.addFooterView(footerView);

        recyclerView.setBackgroundColor(getResources().getColor(ResourceIds2.color.daynight_color_background_card));
        recyclerView.setAdapter(headerAdapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            protected void onLoadMore() {
                super.onLoadMore();
                // The scroll listener can fire repeatedly near the end of the list. These flags
                // stop duplicate requests and requests past the last page.
                if (!loading && hasMore) {
                    loadReviews(true);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pending preload urls are flushed only when scrolling stops, so preloading does
                // not run during a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ReviewWebUrls.preloadPendingUrls(getContext());
                }
            }
        });
        // The first load. Later loads come from pull-to-refresh, scrolling, the retry footer and
        // account changes.
        loadReviews(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BiliAccount.getInstance(getActivity()).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadReviews(false);
    }

    void hideFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    void showLoadingFooter() {
        if (footerView != null) {
            // The listener is cleared so a retry listener left by showLoadFailFooter() does not
            // fire on the loading footer; showNoMoreFooter() does the same.
            footerView.setOnClickListener(null);
            footerView.setVisibility(View.VISIBLE);
            footerView.findViewById(ResourceIds2.id.loading).setVisibility(View.VISIBLE);
            footerView.findViewById(ResourceIds2.id.footer_text).setVisibility(View.VISIBLE);
            footerView.findViewById(ResourceIds2.id.fold_layout).setVisibility(View.GONE);
            ((TextView) footerView.findViewById(ResourceIds2.id.footer_text))
                    .setText(ResourceIds2.string.bangumi_review_list_loading);
        }
    }

    void showNoMoreFooter() {
        if (footerView != null) {
            footerView.setOnClickListener(null);
            footerView.setVisibility(View.VISIBLE);
            footerView.findViewById(ResourceIds2.id.loading).setVisibility(View.GONE);
            footerView.findViewById(ResourceIds2.id.footer_text).setVisibility(View.VISIBLE);
            footerView.findViewById(ResourceIds2.id.fold_layout).setVisibility(View.GONE);
            ((TextView) footerView.findViewById(ResourceIds2.id.footer_text))
                    .setText(ResourceIds2.string.bangumi_review_list_no_more);
        }
    }

    void showLoadFailFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
            footerView.findViewById(ResourceIds2.id.loading).setVisibility(View.GONE);
            footerView.findViewById(ResourceIds2.id.footer_text).setVisibility(View.VISIBLE);
            footerView.findViewById(ResourceIds2.id.fold_layout).setVisibility(View.GONE);
            ((TextView) footerView.findViewById(ResourceIds2.id.footer_text))
                    .setText(ResourceIds2.string.bangumi_review_list_load_fail);
            // Tapping the failed footer retries the same page. This works because onError cleared
            // the loading flag first.
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadReviews(true);
                }
            });
        }
    }

    void showFoldFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
            footerView.findViewById(ResourceIds2.id.loading).setVisibility(View.GONE);
            footerView.findViewById(ResourceIds2.id.footer_text).setVisibility(View.GONE);
            footerView.findViewById(ResourceIds2.id.fold_layout).setVisibility(View.VISIBLE);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens another long review list for the same media with needFold set to true,
                    // so that list requests the folded reviews.
                    BangumiRouter.openLongReviewList(getContext(), mediaDetail, true, 30);
                }
            });
        }
    }

    private void loadReviews(boolean loadMore) {
        // Calls made while a request is in flight are ignored rather than queued.
        if (!loading) {
            loading = true;
            if (!loadMore) {
                refresh();
            } else {
                loadMore();
            }
        }
    }

    public void refresh() {
        hideEmptyState();
        hideFooter();
        hideErrorState();
        // Reset before the request so the first page is fetched, including on pull-to-refresh and
        // account changes.
        pagingKey = "";
        ReviewApi.fetchReviews(String.valueOf(mediaDetail.mediaId), pagingKey, 20, needFold, new ApiCallback() {

            @Override
            public void onSuccess(Object object) {
                handleResult((ReviewPage) object);
            }

            @Override
            public boolean isCancel() {
                // Refresh results are dropped once activityDie() returns true. loadMore checks for
                // a null activity instead.
                return activityDie();
            }

            @Override
            public void onError(Throwable throwable) {
                hideContent(getView());
                loading = false;
                hideLoadingState();
                // The list is emptied on a failed refresh so the error state is not mixed with
                // stale rows.
                adapter.clear();
                showErrorState();
                // The raw message is shown as a toast only when handleVipError() did not already
                // handle the error and the message is non-empty.
                if (!BangumiHelper.handleVipError(getContext(), throwable)
                        && throwable != null
                        && !TextUtils.isEmpty(throwable.getMessage())) {
                    ToastHelper.showShort(getContext(), throwable.getMessage());
                }
            }

            public void handleResult(ReviewPage response) {
                loading = false;
                hideLoadingState();
                if (response != null && response.reviews != null && response.reviews.size() > 0) {
                    // A page shorter than 20 is the last page. For example, 12 reviews with
                    // needFold false and a positive total show the fold footer, while with
                    // needFold true they show "no more". Exactly 20 keeps hasMore true, and an
                    // empty next page then ends the list in loadMore().
                    if (response.reviews.size() < 20) {
                        hasMore = false;
                        if (!needFold && response.total > 0) {
                            showFoldFooter();
                        } else {
                            showNoMoreFooter();
                        }
                    } else {
                        hasMore = true;
                    }
                    // Move the top review to the head of the list
                    if (response.topReview != null) {
                        // Any copy of the top review in the page is removed before the top review
                        // is inserted at index 0, so it appears once. The loop breaks right after
                        // remove(), because continuing a for-each over a list changed this way
                        // throws ConcurrentModificationException.
                        for (UserReview review : response.reviews) {
                            if (review.reviewId == response.topReview.reviewId) {
                                response.reviews.remove(review);
                                break;
                            }
                        }
                        response.reviews.add(0, response.topReview);
                    }
                    // Passing false replaces the adapter's list instead of appending to it.
                    adapter.setReviews(response.reviews, false);
                    addPreloadUrls(response.reviews);
                    pagingKey = response.getPagingKey();
                } else {
                    adapter.clear();
                    showEmpty();
                    hasMore = false;
                }
                // showContent runs for both filled and empty results.
                showContent(getView());
            }

            // Preloads the pages of the first five reviews
            private void addPreloadUrls(@NonNull List<UserReview> reviews) {
                Context context = getContext();
                if (context != null) {
                    // At most the first five reviews are registered and then preloaded at once;
                    // for example, a list of 3 registers 3.
                    for (int i = 0; i < 5 && i < reviews.size(); i++) {
                        ReviewWebUrls.addReviewPreloadUrl(context, mediaDetail.mediaId, reviews.get(i).reviewId);
                    }
                    ReviewWebUrls.preloadPendingUrls(context);
                }
            }
        });
    }

    public void loadMore() {
        if (hasMore) {
            hideErrorState();
            showLoadingFooter();
            // Fetches using the key saved from the previous page. When hasMore is false, the
            // request is skipped entirely.
            ReviewApi.fetchReviews(mediaDetail.mediaId + "", pagingKey, 20, needFold, new ApiCallback() {

                @Override
                public void onSuccess(Object object) {
                    handleResult((ReviewPage) object);
                }

                @Override
                public boolean isCancel() {
                    return getActivity() == null;
                }

                @Override
                public void onError(Throwable throwable) {
                    loading = false;
                    showLoadFailFooter();
                    if (!BangumiHelper.handleVipError(getContext(), throwable)
                            && throwable != null
                            && !TextUtils.isEmpty(throwable.getMessage())) {
                        ToastHelper.showShort(getContext(), throwable.getMessage());
                    }
                }

                public void handleResult(ReviewPage response) {
                    loading = false;
                    // The loading footer is hidden first, and the branches below may show an end
                    // footer again.
                    hideFooter();
                    if (response != null && response.reviews != null && response.reviews.size() > 0) {
                        if (response.reviews.size() < 20) {
                            hasMore = false;
                            if (!needFold && response.total > 0) {
                                showFoldFooter();
                            } else {
                                showNoMoreFooter();
                            }
                        } else {
                            hasMore = true;
                        }
                        // The top review is already shown on the first page
                        if (response.topReview != null) {
                            // The top review was already pinned on page one, so any copy on this
                            // page is dropped. The loop stops right after remove(), so the stale
                            // size bound is never used against the shortened list.
                            for (int i = 0, size = response.reviews.size(); i < size; i++) {
                                UserReview userReview = response.reviews.get(i);
                                if (userReview.reviewId == response.topReview.reviewId) {
                                    response.reviews.remove(userReview);
                                    break;
                                }
                            }
                        }
                        // Appends to the list, and the adapter notifies only the inserted range.
                        adapter.setReviews(response.reviews, true);
                        pagingKey = response.getPagingKey();
                    } else {
                        // An empty page ends the list with the same footer choice as a short page.
                        // response is null-checked here because this branch also covers a null
                        // response.
                        if (!needFold && response != null && response.total > 0) {
                            showFoldFooter();
                        } else {
                            showNoMoreFooter();
                        }
                        hasMore = false;
                    }
                }
            });
        }
    }

    @Override
    public void onChange(Topic topic) {
        // Either account change reloads the list from its first page.
        if (topic == Topic.SIGN_IN || topic == Topic.SIGN_OUT) {
            loadReviews(false);
        }
    }

    /**
     * Holds the reviews shown in the list. Every item uses the long-review holder, whatever the
     * view type.
     */
    private static class ReviewAdapter extends ItemAdapter2 {

        private List<UserReview> reviews = new ArrayList<>();
        private ReviewMediaDetail mediaDetail;

        ReviewAdapter(@NonNull ReviewMediaDetail mediaDetail) {
            this.mediaDetail = mediaDetail;
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup viewGroup, int i) {
            return ReviewViewHolders.LongReviewHolder.create(viewGroup, this);
        }

        /**
         * A new callback is set on every bind: a review click reports the review title, and
         * getIndex() supplies 30 to the holder.
         */
        @Override
        public void bindView(CallbackViewHolder viewHolder, int position, View destViewForAnim) {
            ((ReviewViewHolders.LongReviewHolder) viewHolder).bind(mediaDetail, reviews.get(position));
            ((ReviewViewHolders.LongReviewHolder) viewHolder).setCallback(new ReviewViewHolders.LongReviewHolder.LongReviewCallback() {
                @Override
                public void onReviewClick(@NonNull UserReview review) {
                    LongReviewTracker.reportLongReviewDetailClick(review.reviewTitle);
                }

                @Override
                public int getIndex() {
                    return 30;
                }
            });
        }

        void setReviews(List<UserReview> reviews, boolean more) {
            if (more) {
                this.reviews.addAll(reviews);
                // Example: with 20 rows, appending 20 gives 40, and rows 20 to 39 are announced as
                // inserted.
                notifyItemRangeInserted(this.reviews.size() - reviews.size(), reviews.size());
            } else {
                this.reviews.clear();
                this.reviews.addAll(reviews);
                notifyDataSetChanged();
            }
        }

        void clear() {
            if (reviews != null) {
                reviews.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }
    }
}
