/*
 * Holds the short reviews shown by the review list and binds each one to a ShortReviewHolder along
 * with the shared media detail. updateReviews either appends a page, notifying only the inserted
 * range, or replaces the whole list; clearReviews empties it. The list is created in the
 * constructor and only changed through these two methods.
 */
package com.bilibili.bangumi.ui.page.review;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import app.player.CallbackViewHolder;
import app.player.ItemAdapter2;

import com.bilibili.bangumi.data.page.review.ReviewMediaDetail;
import com.bilibili.bangumi.data.page.review.UserReview;

import java.util.ArrayList;
import java.util.List;

class UserReviewAdapter extends ItemAdapter2 {

    private ReviewMediaDetail mediaDetail;
    private List<UserReview> reviews;

    UserReviewAdapter(@NonNull ReviewMediaDetail mediaDetail) {
        this.reviews = new ArrayList<>();
        this.mediaDetail = mediaDetail;
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        return ReviewViewHolders.ShortReviewHolder.create(parent, this);
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View itemView) {
        ReviewViewHolders.ShortReviewHolder reviewHolder = (ReviewViewHolders.ShortReviewHolder) holder;
        reviewHolder.bind(mediaDetail, reviews.get(position), false);
    }


    /**
     * In append mode the inserted range starts at the old size: 20 held plus 20 new notifies
     * positions 20 to 39.
     */
    void updateReviews(List<UserReview> reviews, boolean appendMode) {
        if (appendMode) {
            this.reviews.addAll(reviews);
            notifyItemRangeInserted(this.reviews.size() - reviews.size(), reviews.size());
        } else {
            this.reviews.clear();
            this.reviews.addAll(reviews);
            notifyDataSetChanged();
        }
    }

    /**
     * Used when a first page is empty or fails, so no stale reviews stay on screen.
     */
    void clearReviews() {
        if (reviews != null) {
            this.reviews.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }
}
