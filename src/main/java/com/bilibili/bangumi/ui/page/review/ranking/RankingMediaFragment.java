/*
 * Lists the ranked media of one ranking region chosen by the host screen. setRegion stores the
 * region, hands it to the adapter for click reporting and triggers a refresh. loadMedia cancels
 * any previous request before enqueuing one for the region's id, and the shared callback fills
 * MediaAdapter and scrolls back to the top. Each row, bound by MediaViewHolder, shows cover,
 * title, tags, score, voter count and a 1-based rank badge tinted by position.
 */
package com.bilibili.bangumi.ui.page.review.ranking;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ApiCall;
import app.player.BangumiHelper;
import app.player.BangumiRouter;
import app.player.CallbackViewHolder;
import app.player.CountFormatter2;
import app.player.ItemAdapter2;
import shared.R2;
import app.player.RankReporter;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor;
import com.bilibili.bangumi.data.page.review.ReviewApi;
import com.bilibili.bangumi.data.page.review.ReviewMediaBase;
import com.bilibili.bangumi.data.page.review.ReviewRankingRegion;
import com.bilibili.bangumi.ui.common.monitor.page.BaseMonitorListFragment;
import tv.danmaku.biliplayer.features.interact.widgets.ratingbar.ReviewRatingBar;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ImageScrollListener;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

public class RankingMediaFragment extends BaseMonitorListFragment {

    private ReviewRankingRegion region;
    private MediaAdapter mediaAdapter;
    /**
     * The latest call is kept so a new region or refresh can cancel it first.
     */
    private ApiCall<GeneralResponse<List<ReviewMediaBase>>> request;
    /**
     * Kept so a result can scroll the list back to its first row.
     */
    private RecyclerView recyclerView;

    @Override
    public void onViewCreated(RecyclerView rv, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rv, savedInstanceState);
        mediaAdapter = new MediaAdapter();
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(mediaAdapter);
        rv.setBackgroundResource(R2.color.daynight_color_background_card);
        recyclerView = rv;
        recyclerView.addOnScrollListener(new ImageScrollListener());
    }

    /**
     * mediaAdapter is created in onViewCreated, so this must be called after the view exists; a
     * null region is ignored and keeps the current one.
     */
    public void setRegion(ReviewRankingRegion region) {
        if (region != null) {
            this.region = region;
            mediaAdapter.setRegion(this.region);
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadMedia();
    }

    /**
     * Does nothing until a region is set, so a refresh before that loads nothing.
     */
    private void loadMedia() {
        if (region != null) {
            startLoadMonitor();
            setRefreshStart();
            // Cancelling the previous call first means a slow response for an older region is not
            // the one left running.
            if (request != null) {
                request.cancel();
                request = null;
            }
            request = ReviewApi.getRankingMedias(region.id);
            request.enqueue(callback);
        }
    }

    /**
     * One callback instance is shared by every request this fragment makes.
     */
    private ApiCallback<List<ReviewMediaBase>> callback = new ApiCallback<List<ReviewMediaBase>>() {
        @Override
        public boolean isCancel() {
            return RankingMediaFragment.this.activityDie();
        }

        public void handleResult(List<ReviewMediaBase> data) {
            reportLoadSuccess(getView());
            setRefreshCompleted();
            mediaAdapter.setMedias(data);
            // The list is replaced before the size check, so an empty region clears old rows and
            // then shows the empty tips.
            if (data.size() == 0) {
                showEmptyTips();
            }
            // New data starts at the top rather than at the scroll position of the previous
            // region.
            if (recyclerView.getLayoutManager() != null)
                recyclerView.getLayoutManager().scrollToPosition(0);
        }

        @Override
        public void onError(Throwable t) {
            reportLoadFailure(getView());
            setRefreshCompleted();
            // A failed load clears the list instead of keeping the previous region's rows.
            mediaAdapter.setMedias((List<ReviewMediaBase>) null);
            if (!TextUtils.isEmpty(t.getMessage())) {
                ToastHelper.showShort(getContext(), t.getMessage());
            }
        }

        @Override
        public void onDataSuccess(List<ReviewMediaBase> data) {
            handleResult(data);
        }
    };

    /**
     * Also called by the hosting activity when no regions could be loaded, so it uses
     * ranking-specific text and image.
     */
    @Override
    public void showEmptyTips() {
        super.showEmptyTips();
        mLoadingView.setTipsText(R2.string.bangumi_review_ranking_empty);
        mLoadingView.setImageResource(R2.drawable.img_holder_empty_style2);
    }

    static class MediaAdapter extends ItemAdapter2 {

        /**
         * Held only so the row click can report which region the media was ranked in.
         */
        private ReviewRankingRegion region;
        private List<ReviewMediaBase> medias;

        public MediaAdapter() {
            this.medias = new ArrayList<>();
        }

        public void setRegion(ReviewRankingRegion region) {
            this.region = region;
        }

        /**
         * Copies into its own list, so the adapter keeps no reference to the caller's list; null
         * simply clears it.
         */
        public void setMedias(@Nullable List<ReviewMediaBase> medias) {
            this.medias.clear();
            if (medias != null) {
                this.medias.addAll(medias);
            }
            notifyDataSetChanged();
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            return MediaViewHolder.create(parent, this);
        }

        /**
         * Ranks are 1-based: the row at position 0 is bound with rank 1.
         */
        @Override
        public void bindView(CallbackViewHolder holder, int position, View itemView) {
            ((MediaViewHolder) holder).bind(medias.get(position), position + 1);
        }

        @Override
        public int getItemCount() {
            return medias.size();
        }
    }

    static class MediaViewHolder extends CallbackViewHolder {

        private StaticImageView cover;
        private TextView titleText;
        private TextView tagText;
        private TextView scoreText;
        private ReviewRatingBar ratingBar;
        private TextView countText;
        private TextView rankText;
        /**
         * Set by bind and read by the click listener; null until the holder is first bound.
         */
        private ReviewMediaBase media;

        public MediaViewHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            cover = (StaticImageView) BangumiHelper.findView(itemView, R2.id.cover);
            rankText = (TextView) BangumiHelper.findView(itemView, R2.id.ranking);
            titleText = (TextView) BangumiHelper.findView(itemView, R2.id.title);
            tagText = (TextView) BangumiHelper.findView(itemView, R2.id.tag);
            scoreText = (TextView) BangumiHelper.findView(itemView, R2.id.score);
            ratingBar = (ReviewRatingBar) BangumiHelper.findView(itemView, R2.id.rating);
            countText = (TextView) BangumiHelper.findView(itemView, R2.id.count);
            // The click reads the region from the owning adapter and the tag text as currently
            // shown, then opens the review detail for the bound media.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (media != null) {
                        RankReporter.reportListContentClick(media,
                                ((MediaAdapter) getCallback()).region, tagText.getText().toString());
                        BangumiRouter.openReviewDetail(v.getContext(), media.mediaId, 36);
                    }
                }
            });
        }

        public static MediaViewHolder create(ViewGroup parent, ItemAdapter2 adapter) {
            return new MediaViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R2.layout.bangumi_item_review_ranking_media, parent, false), adapter);
        }

        public void bind(ReviewMediaBase media, @IntRange(from = 1) int rank) {
            this.media = media;
            ImageLoader.getInstance().loadImageWithListener(this.media.coverUrl, cover, ImageLoadMonitor.INSTANCE);
            titleText.setText(this.media.title);
            tagText.setText(this.media.formatTags());
            // Without a rating, score and bar are hidden, and the count below falls back to zero
            // voters.
            if (this.media.rating != null) {
                scoreText.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.VISIBLE);
                scoreText.setText(String.valueOf(this.media.rating.mediaScore));
                ratingBar.setRating(this.media.rating.mediaScore);
            } else {
                scoreText.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
            }
            countText.setText(itemView.getResources().getString(
                    R2.string.bangumi_review_ranking_count_format,
                    CountFormatter2.formatCount(this.media.rating != null ? this.media.rating.voterCount : 0)));
            rankText.setText(String.valueOf(rank));
            // The badge background is tinted per rank: rank 2 uses the second-place color, and
            // ranks 4 and above share one color.
            Drawable drawable = ThemeUtils.tintDrawable(rankText.getBackground(),
                    itemView.getResources().getColor(rankColor(rank)));
            rankText.setBackgroundDrawable(drawable);
        }

        /**
         * Ranks 1 to 3 get their own color; every other value, including out-of-range ones, falls
         * to the default.
         */
        @ColorRes
        public static int rankColor(@IntRange(from = 1) int rank) {
            switch (rank) {
                case 1:
                    return R2.color.bangumi_review_ranking_1st;
                case 2:
                    return R2.color.bangumi_review_ranking_2nd;
                case 3:
                    return R2.color.bangumi_review_ranking_3rd;
                default:
                    return R2.color.bangumi_review_ranking_others;
            }
        }
    }
}
