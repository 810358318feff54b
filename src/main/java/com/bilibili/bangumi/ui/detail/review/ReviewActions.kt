/*
 * Callbacks the review adapter hands its holders for publishing, listing and liking reviews.
 */
package com.bilibili.bangumi.ui.detail.review

interface ReviewActions {
    fun gotoLongPublish()
    fun gotoShortPublish(reviewId: Long, type: Int = 0)
    fun gotoReviewList()
    fun updateLikeState(liked: Boolean, reviewId: Long)
}
