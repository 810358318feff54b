/*
 * Shows the review home page: a six-column grid driven by ReviewIndexAdapter, fed by two
 * independent requests, one for the review index and one for paged recommended reviews. The
 * recommended-review paging keeps a cursor, a hasMore flag and a loading flag; the scroll listener
 * and the footer's refresh button both go through loadRecommendReviews. The footer view is created
 * here, handed to the adapter, and switched between loading, error-with-refresh and hidden states.
 * Pull-to-refresh and a successful review publish both reload the two sources together.
 */
package com.bilibili.bangumi.ui.page.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import app.player.BangumiHelper;
import app.player.LoadMoreScrollListener;
import shared.R;
import app.player.ReviewHomeReporter;
import app.player.GroupedAdapter;
import app.player.ToastHelper;

import com.bilibili.base.BiliPreferences;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.bangumi.data.page.review.RecommendReview;
import com.bilibili.bangumi.data.page.review.ReviewApi;
import com.bilibili.bangumi.data.page.review.ReviewIndex;
import com.bilibili.bangumi.ui.common.monitor.page.BaseMonitorListFragment;
import com.bilibili.bangumi.ui.page.review.web.ReviewWebUrls;
import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;

import java.util.List;

public class ReviewIndexFragment extends BaseMonitorListFragment {

    private ReviewIndexAdapter reviewAdapter;
    private GridLayoutManager layoutManager;
    private View footerView;
    private View loadingLayout;
    private View refreshLayout;

    private RecyclerView recyclerView;

    private String cursor = "";
    private boolean hasMore = true;
    private boolean loading = false;

    /**
     * Stores a boolean preference; this fragment sets it to false each time its view is created.
     */
    public static void setReviewFirstFlag(Context context, boolean isFirst) {
        BiliPreferences.getInstance(context).putBoolean(context.getString(R.string.pref_bangumi_follow_home_review_first), isFirst);
    }

    @Override
    public void onViewCreated(final RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);

        // Six columns so that rows can hold two topic cards (three spans each) or three hot-media
        // cards (two spans each), while every other type takes the full width.
        layoutManager = new GridLayoutManager(getContext(), 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = reviewAdapter.getItemViewType(position);
                return type == ReviewIndexAdapter.ITEM_VIEW_TYPE_EDITOR_TOPIC ? 3 : (type == ReviewIndexAdapter.ITEM_VIEW_TYPE_INDEX_MEDIA ? 2 : 6);
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        footerView = LayoutInflater.from(getContext()).inflate(R.layout.bangumi_layout_review_index_footer, recyclerView, false);
        footerView.setVisibility(View.VISIBLE);
        loadingLayout = BangumiHelper.findView(footerView, R.id.loading_layout);
        refreshLayout = BangumiHelper.findView(footerView, R.id.refresh_layout);
        // The refresh button in the footer restarts the recommended reviews from the first page.
        BangumiHelper.findView(refreshLayout, R.id.refresh_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReviewHomeReporter.reportDynamicRefreshClick();
                // Reset before reloading, because an empty page or an error had set it to false
                // and stopped load-more.
                hasMore = true;
                // go back to the start of the recommended reviews before reloading them
                if (reviewAdapter != null && ReviewIndexFragment.this.recyclerView != null) {
                    GroupedAdapter.GroupInfo groupInfo = reviewAdapter.getGroupById(ReviewIndexAdapter.ITEM_VIEW_TYPE_RECOMMEND_REVIEW);
                    if (groupInfo != null) {
                        ReviewIndexFragment.this.recyclerView.getLayoutManager().scrollToPosition(groupInfo.startPosition);
                    }
                }
                // The refresh indicator is started here because loadRecommendReviews only shows
                // the footer's loading state.
                setRefreshStart();
                loadRecommendReviews(false);
            }
        });

        reviewAdapter = new ReviewIndexAdapter(this, footerView);

        recyclerView.setBackgroundColor(getResources().getColor(R.color.daynight_color_background_card));
        final int spacing = getResources().getDimensionPixelSize(R.dimen.item_spacing_12);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, 6) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Offsets are first set by the grid-spacing base class; the branches below clear
                // or change selected sides by view type.
                int position = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                int type = ((GridLayoutManager) parent.getLayoutManager()).getItemViewType(view);
                if (type == ReviewIndexAdapter.ITEM_VIEW_TYPE_FOOTER_VIEW) {
                    outRect.bottom = outRect.right = outRect.left = outRect.top = 0;
                }
                // Full-width blocks draw their own spacing, so all offsets are removed.
                if (type == ReviewIndexAdapter.ITEM_VIEW_TYPE_REVIEW_BANNER || type == ReviewIndexAdapter.ITEM_VIEW_TYPE_SPACE || type == ReviewIndexAdapter.ITEM_VIEW_TYPE_EDITOR_RECOMMEND_MEDIA || type == ReviewIndexAdapter.ITEM_VIEW_TYPE_RECOMMEND_REVIEW || type == ReviewIndexAdapter.ITEM_VIEW_TYPE_UNREVIEWED_MEDIA) {
                    outRect.bottom = outRect.right = outRect.left = outRect.top = 0;
                }
                if (type == ReviewIndexAdapter.ITEM_VIEW_TYPE_EDITOR_RECOMMEND_HEADER || type == ReviewIndexAdapter.ITEM_VIEW_TYPE_HOT_MEDIA_HEADER || type == ReviewIndexAdapter.ITEM_VIEW_TYPE_DYNAMIC_HEADER) {
                    outRect.bottom = outRect.top = 0;
                }
                // With spacing 12, the three cards get right 4, then left 8 and right 8, then left
                // 4, plus a bottom of 12 under the row; only the sides set here change.
                if (type == ReviewIndexAdapter.ITEM_VIEW_TYPE_INDEX_MEDIA) {
                    int position2 = reviewAdapter.getPositionInGroup(position);
                    outRect.top = 0;
                    if (position2 == 0) {
                        outRect.right = spacing / 3;
                    } else if (position2 == 1) {
                        outRect.left = spacing * 2 / 3;
                        outRect.right = spacing * 2 / 3;
                    } else if (position2 == 2) {
                        outRect.left = spacing / 3;
                    }
                    outRect.bottom = spacing;
                }
                // Two topics per row split the gap: the first card gets a right offset of
                // spacing/2, the second a left offset of spacing/2, for example 6 each with
                // spacing 12.
                if (type == ReviewIndexAdapter.ITEM_VIEW_TYPE_EDITOR_TOPIC) {
                    int position2 = reviewAdapter.getPositionInGroup(position);
                    outRect.top = 0;
                    if (position2 == 0) {
                        outRect.right = spacing / 2;
                    } else {
                        outRect.left = spacing / 2;
                    }
                    outRect.bottom = spacing;
                }
            }
        });
        recyclerView.setAdapter(reviewAdapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Pending web pages are preloaded only once scrolling stops, not while the
                    // list moves.
                    ReviewWebUrls.preloadPendingUrls(getContext());
                }
            }

            @Override
            protected void onLoadMore() {
                // After an empty page or an error, load-more stops until a refresh sets hasMore
                // again.
                if (hasMore) {
                    loadRecommendReviews(true);
                }
            }
        });
        loadReviewIndex();
        loadRecommendReviews(false);

        // The field is assigned only after both loads have started; the footer's refresh listener
        // checks it for null before scrolling.
        this.recyclerView = recyclerView;

        // Marks the review home as already visited.
        setReviewFirstFlag(getContext(), false);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        ReviewHomeReporter.reportRefreshClick();
        loadReviewIndex();
        loadRecommendReviews(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ReviewIndexAdapter.REQUEST_CODE_PUBLISH && resultCode == Activity.RESULT_OK) {
            // A successful publish reloads the index and the first page of reviews, so the
            // unreviewed-media card and the lists reflect the new review.
            onRefresh();
        }
    }

    private void loadReviewIndex() {
        setRefreshStart();
        // isCancel reports the request as cancelled once activityDie() is true.
        ReviewApi.getReviewIndex(new ApiCallback<ReviewIndex>() {
            @Override
            public void onSuccess(ReviewIndex reviewIndex) {
                hideErrorTips(getView());
                setRefreshCompleted();
                if (reviewIndex == null) {
                    // A successful response with no body is treated like a failure and shows the
                    // error tips.
                    showErrorTips(getView());
                } else {
                    reviewAdapter.setReviewIndex(reviewIndex);
                    // Returns to the top after each index load, including pull-to-refresh.
                    recyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void onError(Throwable e) {
                showErrorTips(getView());
                setRefreshCompleted();
                if (!TextUtils.isEmpty(e.getMessage())) {
                    ToastHelper.showShort(getContext(), e.getMessage());
                }
            }

            @Override
            public boolean isCancel() {
                return activityDie();
            }
        });
    }

    private void loadRecommendReviews(final boolean isReadMore) {
        // While a request is in flight, further calls are dropped, including a refresh; the
        // pending request's result is used instead.
        if (!loading) {
            loading = true;
            if (!isReadMore) {
                // An empty cursor asks for the first page; load-more keeps the cursor from the
                // last page.
                cursor = "";
            }
            showLoadingState();
            ReviewApi.getRecommendReviews(cursor, new ApiCallback<List<RecommendReview>>() {
                @Override
                public void onSuccess(List<RecommendReview> reviews) {
                    loading = false;
                    setRefreshCompleted();
                    // An empty page ends paging and shows the refresh button in the footer. For a
                    // first-page load, the appended empty list also clears the shown reviews.
                    if (reviews.size() == 0) {
                        hasMore = false;
                        showErrorState();
                    } else {
                        hasMore = true;
                        // The next page starts from the cursor of the last review received.
                        cursor = reviews.get(reviews.size() - 1).cursor;
                        hideLoadingFooter();
                    }
                    reviewAdapter.appendRecommendReviews(reviews, isReadMore);
                }

                @Override
                public void onError(Throwable e) {
                    loading = false;
                    // After an error, load-more stops until the refresh button or pull-to-refresh
                    // resets hasMore.
                    hasMore = false;
                    setRefreshCompleted();
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        ToastHelper.showShort(getContext(), e.getMessage());
                    }
                    showErrorState();
                }

                @Override
                public boolean isCancel() {
                    return activityDie();
                }
            });
        }
    }

    @Override
    public void showLoadingState() {
        footerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void showErrorState() {
        footerView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideLoadingFooter() {
        // Hides the whole footer after a non-empty page; the next load shows it again.
        footerView.setVisibility(View.GONE);
    }
}
