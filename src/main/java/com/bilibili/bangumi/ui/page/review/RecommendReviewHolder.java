package com.bilibili.bangumi.ui.page.review;

import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.BangumiRouter;
import app.player.CallbackViewHolder;
import app.player.CountFormatter2;
import app.player.EditorSelectionReporter;
import app.player.ItemAdapter2;
import app.player.RecommendReviewTracker;
import app.player.ResourceIds2;
import app.player.ReviewClickReporter;
import app.player.TimeFormatter2;

import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor;
import com.bilibili.bangumi.data.page.review.RecommendReview;
import com.bilibili.bangumi.data.page.review.ReviewAuthor;
import com.bilibili.bangumi.ui.page.review.web.ReviewWebUrls;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

/**
 * Card for a recommended review. The avatar, name and time open the author's space. Any other tap
 * on the item opens the review.
 */
public class RecommendReviewHolder extends CallbackViewHolder implements View.OnClickListener {

    private StaticImageView cover;
    private TextView title;
    private TextView content;
    private View divider;

    private StaticImageView avatar;
    private TextView userName;
    private TextView time;
    private TextView likes;
    private TextView comment;

    private int viewType = -1;

    private RecommendReview review;

    public RecommendReviewHolder(View itemView, ItemAdapter2 adapter) {
        super(itemView, adapter);
        cover = (StaticImageView) BangumiHelper.findView(itemView, ResourceIds2.id.cover);
        title = (TextView) BangumiHelper.findView(itemView, ResourceIds2.id.title);
        content = (TextView) BangumiHelper.findView(itemView, ResourceIds2.id.content);
        avatar = (StaticImageView) BangumiHelper.findView(itemView, ResourceIds2.id.avatar);
        userName = (TextView) BangumiHelper.findView(itemView, ResourceIds2.id.user_name);
        time = (TextView) BangumiHelper.findView(itemView, ResourceIds2.id.time);
        likes = (TextView) BangumiHelper.findView(itemView, ResourceIds2.id.likes);
        comment = (TextView) BangumiHelper.findView(itemView, ResourceIds2.id.comment);
        divider = BangumiHelper.findView(itemView, ResourceIds2.id.divider);
        itemView.setOnClickListener(this);
        userName.setOnClickListener(this);
        avatar.setOnClickListener(this);
        time.setOnClickListener(this);
    }

    public static RecommendReviewHolder create(ViewGroup parent, ItemAdapter2 adapter) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds2.layout.bangumi_item_review_index_recommend_review, parent, false);
        return new RecommendReviewHolder(itemView, adapter);
    }

    public void bind(RecommendReview review, boolean showTime, int viewType) {
        this.review = review;
        if (this.review != null) {
            if (this.review.media != null) {
                // Only queues the review URL. Sending happens wherever preloadPendingUrls is
                // called.
                ImageLoader.getInstance().loadImageWithListener(this.review.media.coverUrl, cover, ImageLoadMonitor.INSTANCE);
                ReviewWebUrls.addReviewPreloadUrl(itemView.getContext(), this.review.media.mediaId, this.review.reviewId);
            }
            if (this.review.author != null) {
                ImageLoader.getInstance().loadImageWithListener(this.review.author.avatar, avatar, ImageLoadMonitor.INSTANCE);
                if (this.review.author.vip != null && BangumiHelper.isVipBeanActive(this.review.author.vip)){
                    userName.setText(BangumiHelper.highlightText(itemView.getContext(), this.review.author.name));
                } else {
                    userName.setText(this.review.author.name);
                }
            } else {
                // Clears the name left from a previous bind, because holders are recycled.
                userName.setText("");
            }
            title.setText(this.review.reviewTitle);
            content.setText(this.review.reviewContent);
            time.setText(itemView.getResources().getString(
                    ResourceIds2.string.bangumi_review_index_recommend_review_time_format,
                    TimeFormatter2.formatTimeAgo(itemView.getContext(), this.review.publishTime * 1000L,
                            System.currentTimeMillis())));
            time.setVisibility(showTime ? View.VISIBLE : View.GONE);
            // Zero or negative counts show empty text, not "0".
            likes.setText(this.review.likes > 0 ? CountFormatter2.formatCount(this.review.likes) : "");
            comment.setText(this.review.reply > 0 ? CountFormatter2.formatCount(this.review.reply) : "");
            // Resets the padding, the margins and the divider to their defaults, because recycled
            // holders may carry setLayoutMode changes. Call setLayoutMode after bind, or bind
            // overwrites it.
            itemView.setPadding(0, 0, 0, 0);

            ConstraintLayout.LayoutParams coverParams = (ConstraintLayout.LayoutParams) cover.getLayoutParams();
            coverParams.setMargins(coverParams.leftMargin,
                    cover.getResources().getDimensionPixelSize(ResourceIds2.dimen.item_spacing_14), coverParams.rightMargin,
                    coverParams.bottomMargin);
            cover.setLayoutParams(coverParams);

            ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) title.getLayoutParams();
            titleParams
                    .setMargins(titleParams.leftMargin, title.getResources().getDimensionPixelSize(ResourceIds2.dimen.item_spacing_12),
                            titleParams.rightMargin, titleParams.bottomMargin);
            title.setLayoutParams(titleParams);

            divider.setVisibility(View.VISIBLE);

            // Stored only when the review is not null. With a null review the previous viewType
            // stays, and clicks do nothing because review is null.
            this.viewType = viewType;
        }
    }

    public void setLayoutMode(int mode) {
        // Mode 1 tightens the top margins and hides the divider. Mode 2 adds bottom padding. Any
        // other mode keeps the bind defaults.
        if (mode == 1) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cover.getLayoutParams();
            params.setMargins(params.leftMargin,
                    cover.getResources().getDimensionPixelSize(ResourceIds2.dimen.item_spacing_4),
                    params.rightMargin, params.bottomMargin);
            cover.setLayoutParams(params);

            ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) title.getLayoutParams();
            titleParams.setMargins(titleParams.leftMargin,
                    title.getResources().getDimensionPixelSize(ResourceIds2.dimen.item_spacing_2),
                    titleParams.rightMargin, titleParams.bottomMargin);
            title.setLayoutParams(titleParams);

            divider.setVisibility(View.GONE);
        } else if (mode == 2) {
            itemView.setPadding(0, 0, 0,
                    itemView.getResources().getDimensionPixelSize(ResourceIds2.dimen.item_spacing_14));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int statType = getStatType();
        if (id == ResourceIds2.id.avatar || id == ResourceIds2.id.user_name || id == ResourceIds2.id.time) {
            // Needs a positive mid. Otherwise the tap does nothing.
            if (review != null && review.author != null && review.author.mid > 0) {
                BangumiRouter.openAuthorSpace(v.getContext(), review.author.mid, review.author.name);
                reportAuthorClick(review.author);
            }
        } else {
            if (review != null && review.media != null) {
                // statType is used only when the page is built from mediaId and reviewId. A
                // non-empty url is opened as it is.
                if (TextUtils.isEmpty(review.url)) {
                    BangumiRouter.openReviewWeb(v.getContext(), review.media.mediaId, review.reviewId, statType);
                } else {
                    BangumiRouter.openUri(v.getContext(), review.url);
                }
                reportReviewClick(review);
            }
        }
    }

    // Maps the view type to the source passed to the review page
    private int getStatType() {
        // viewType 1 or 2 gives 35, 3 gives 9, 4 gives 37. Anything else, including -1 before the
        // first bind, gives 0.
        return viewType != 1 && viewType != 2 ? viewType == 3 ? 9 : viewType == 4 ? 37 : 0 : 35;
    }

    private void reportAuthorClick(ReviewAuthor author) {
        if (viewType == 2) {
            ReviewClickReporter.reportDynamicUserClick(author);
        }
    }

    private void reportReviewClick(RecommendReview review) {
        // Each view type reports to its own tracker. Types outside 1–4 send no report.
        if (viewType == 1) {
            ReviewClickReporter.reportEditorLongReviewClick(review);
        }
        if (viewType == 2) {
            ReviewClickReporter.reportDynamicLongReviewClick(review);
        }
        if (viewType == 3) {
            RecommendReviewTracker.reportRecommendClick(review);
        }
        if (viewType == 4) {
            EditorSelectionReporter.reportLongReviewContentClick(review);
        }
    }
}
