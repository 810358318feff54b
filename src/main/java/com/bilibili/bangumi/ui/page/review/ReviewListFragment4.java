/*
 * Shows a paged list of short reviews for one media item, fetched through ReviewApi in pages of
 * PAGE_SIZE with a cursor. onViewCreated reads the media detail from the arguments, wraps the
 * adapter with a status footer, loads the first page and adds a scroll listener for further pages.
 * loadReviews is the single entry point, and its loading flag keeps at most one request running.
 * loadFirstPage resets the cursor and replaces the list, moving the user's own review to the top.
 * loadNextPage appends and advances pageCursor from each response. The footer switches between
 * loading, no-more and tap-to-retry states.
 */
package com.bilibili.bangumi.ui.page.review;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.HeaderAdapter2;
import app.player.LoadMoreScrollListener;
import shared.R2;
import app.player.ReviewTracker;
import app.player.ToastHelper;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.bangumi.data.page.review.ReviewApi;
import com.bilibili.bangumi.data.page.review.ReviewMediaDetail;
import com.bilibili.bangumi.data.page.review.ReviewPage;
import com.bilibili.bangumi.data.page.review.UserReview;
import com.bilibili.bangumi.ui.common.monitor.page.BaseMonitorListFragment;

import tv.danmaku.android.log.BLog;

public class ReviewListFragment4 extends BaseMonitorListFragment {

    private static final String EXTRA_DATA = "REVIEW_MEDIA_DETAIL";
    private static final String EXTRA_FROM = "FROM";
    /**
     * Both the request size and the end test: a page with fewer items than this is taken as the
     * last.
     */
    private static final int PAGE_SIZE = 20;

    private ReviewMediaDetail mediaDetail;
    private UserReviewAdapter adapter;
    /**
     * Empty means the first page; replaced with the response's paging key after each successful
     * load.
     */
    private String pageCursor = "";

    private View footerView;

    /**
     * Set from the size of the latest page; gates both the scroll listener and loadNextPage.
     */
    private boolean hasMore;
    /**
     * True from the moment loadReviews starts a request until its callback runs.
     */
    private boolean loading;

    /**
     * from is kept in the arguments and passed to ReviewTracker when the view is created.
     */
    public static ReviewListFragment4 newInstance(ReviewMediaDetail mediaDetail, int from) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_DATA, mediaDetail);
        args.putInt(EXTRA_FROM, from);
        ReviewListFragment4 fragment = new ReviewListFragment4();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(RecyclerView rv, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rv, savedInstanceState);
        getActivity().setTitle(R2.string.bangumi_review_short_title);
        mediaDetail = getArguments().getParcelable(EXTRA_DATA);
        // Without the media detail there is nothing to request, so the host activity is closed
        // before any list setup.
        if (mediaDetail == null) {
            BLog.e("Review data should not be null");
            getActivity().finish();
            return;
        }

        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        footerView = LayoutInflater.from(getContext())
                .inflate(R2.layout.bangumi_layout_review_list_footer, rv, false);
        // The footer stays hidden until one of the show methods picks a state.
        footerView.setVisibility(View.INVISIBLE);
        adapter = new UserReviewAdapter(mediaDetail);
        // The footer lives in the wrapping HeaderAdapter2, so UserReviewAdapter positions cover
        // reviews only.
        HeaderAdapter2 headerAdapter = new HeaderAdapter2(adapter);
        headerAdapter.addFooterView(footerView);
        rv.setBackgroundColor(getResources().getColor(R2.color.daynight_color_background_card));
        rv.setAdapter(headerAdapter);
        loadReviews(false);

        rv.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            protected void onLoadMore() {
                super.onLoadMore();
                // Checked here and again inside loadReviews, so scrolls during a load or after the
                // last page start nothing.
                if (hasMore && !loading) {
                    loadReviews(true);
                }
            }
        });

        ReviewTracker.reportShortReviewList(mediaDetail, getArguments().getInt(EXTRA_FROM));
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

    /**
     * Clearing the click listener keeps a tap on the loading footer from starting a retry.
     */
    void showLoadingFooter() {
        if (footerView != null) {
            footerView.setOnClickListener(null);
            footerView.setVisibility(View.VISIBLE);
            footerView.findViewById(R2.id.loading).setVisibility(View.VISIBLE);
            footerView.findViewById(R2.id.footer_text).setVisibility(View.VISIBLE);
            footerView.findViewById(R2.id.fold_layout).setVisibility(View.GONE);
            ((TextView) footerView.findViewById(R2.id.footer_text)).setText(R2.string.bangumi_review_list_loading);
        }
    }

    void showNoMoreFooter() {
        if (footerView != null) {
            footerView.setOnClickListener(null);
            footerView.setVisibility(View.VISIBLE);
            footerView.findViewById(R2.id.loading).setVisibility(View.GONE);
            footerView.findViewById(R2.id.footer_text).setVisibility(View.VISIBLE);
            footerView.findViewById(R2.id.fold_layout).setVisibility(View.GONE);
            ((TextView) footerView.findViewById(R2.id.footer_text)).setText(R2.string.bangumi_review_list_no_more);
        }
    }

    /**
     * Unlike the other states, this footer is clickable and retries the next page with the
     * unchanged cursor.
     */
    void showLoadFailFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
            footerView.findViewById(R2.id.loading).setVisibility(View.GONE);
            footerView.findViewById(R2.id.footer_text).setVisibility(View.VISIBLE);
            footerView.findViewById(R2.id.fold_layout).setVisibility(View.GONE);
            ((TextView) footerView.findViewById(R2.id.footer_text)).setText(R2.string.bangumi_review_list_load_fail);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadReviews(true);
                }
            });
        }
    }

    /**
     * When a request is already running, an append is dropped and a refresh only ends the refresh
     * indicator, so the running request decides the content.
     */
    void loadReviews(final boolean append) {
        if (!loading) {
            loading = true;
            if (!append) {
                loadFirstPage();
            } else {
                loadNextPage();
            }
        } else if (!append) {
            setRefreshCompleted();
        }
    }

    private void loadFirstPage() {
        startLoadMonitor();
        hideFooter();
        hideLoading();
        // An empty cursor asks the server for the first page.
        pageCursor = "";
        ReviewApi.getShortReviews(String.valueOf(mediaDetail.mediaId), pageCursor, PAGE_SIZE, new ApiCallback<ReviewPage>() {
            @Override
            public boolean isCancel() {
                // Results are ignored once the fragment is no longer attached to an activity.
                return getActivity() == null;
            }

            public void handleResult(ReviewPage reviewPage) {
                loading = false;
                setRefreshCompleted();
                if (reviewPage != null && reviewPage.reviews != null && reviewPage.reviews.size() > 0) {
                    // For example, 12 reviews is below 20, so this is the last page and the
                    // no-more footer shows.
                    if (reviewPage.reviews.size() < PAGE_SIZE) {
                        hasMore = false;
                        showNoMoreFooter();
                    } else {
                        hasMore = true;
                    }
                    // the user's own review is moved to the top of the list
                    if (reviewPage.ownReview != null) {
                        for (UserReview review : reviewPage.reviews) {
                            if (review.reviewId == reviewPage.ownReview.reviewId) {
                                reviewPage.reviews.remove(review);
                                // Breaking right after remove stops the for-each loop before its
                                // iterator could throw ConcurrentModificationException.
                                break;
                            }
                        }
                        reviewPage.reviews.add(0, reviewPage.ownReview);
                    }
                    adapter.updateReviews(reviewPage.reviews, false);
                    pageCursor = reviewPage.getPagingKey();
                } else {
                    // An empty or missing page clears any earlier list and shows the empty state.
                    adapter.clearReviews();
                    showEmptyTips();
                    hasMore = false;
                }
                reportLoadSuccess(getView());
            }

            @Override
            public void onError(Throwable t) {
                reportLoadFailure(getView());
                loading = false;
                setRefreshCompleted();
                adapter.clearReviews();
                showErrorTips();
                // VIP errors are handled by BangumiHelper; other errors show their message only
                // when it is not empty.
                if (!BangumiHelper.handleVipError(getContext(), t)) {
                    if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                        ToastHelper.showShort(getContext(), t.getMessage());
                    }
                }
            }

            @Override
            public void onDataSuccess(ReviewPage data) {
                handleResult(data);
            }
        });
    }

    private void loadNextPage() {
        // Requests only when the previous page reported more results.
        if (hasMore) {
            hideLoading();
            showLoadingFooter();
            ReviewApi.getShortReviews(String.valueOf(mediaDetail.mediaId), pageCursor, PAGE_SIZE, new ApiCallback<ReviewPage>() {
                @Override
                public boolean isCancel() {
                    return getActivity() == null;
                }

                public void handleResult(ReviewPage reviewPage) {
                    loading = false;
                    // Hidden first, so it stays hidden after a full page and reappears only as the
                    // no-more footer.
                    hideFooter();
                    if (reviewPage != null && reviewPage.reviews != null && reviewPage.reviews.size() > 0) {
                        if (reviewPage.reviews.size() < PAGE_SIZE) {
                            hasMore = false;
                            showNoMoreFooter();
                        } else {
                            hasMore = true;
                        }
                        // 判断是否重复数据
                        if (reviewPage.ownReview != null) {
                            for (UserReview review : reviewPage.reviews) {
                                // Only the first copy with the own review's id is removed; the
                                // loop must break right after remove.
                                if (review.reviewId == reviewPage.ownReview.reviewId) {
                                    reviewPage.reviews.remove(review);
                                    break;
                                }
                            }
                        }
                        // The cursor is advanced only after a non-empty page, so an empty page
                        // ends paging without changing it.
                        adapter.updateReviews(reviewPage.reviews, true);
                        pageCursor = reviewPage.getPagingKey();
                    } else {
                        showNoMoreFooter();
                        hasMore = false;
                    }
                }

                @Override
                public void onError(Throwable t) {
                    // The cursor is unchanged, so the retry footer requests the same page again.
                    loading = false;
                    showLoadFailFooter();
                    if (!BangumiHelper.handleVipError(getContext(), t)) {
                        if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                            ToastHelper.showShort(getContext(), t.getMessage());
                        }
                    }
                }

                @Override
                public void onDataSuccess(ReviewPage data) {
                    handleResult(data);
                }
            });
        }
    }
}
