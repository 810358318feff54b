/*
 * Loads a season's review data and sends like or dislike votes, each as an Observable whose
 * subscription is moved to the IO scheduler and whose response envelope is mapped to its payload.
 * Two services are resolved from the ServiceLocator once per repository instance, at construction:
 * one for the user's own review and the review lists, one for votes. Listing calls read the
 * envelope's data field; the others read its result field.
 */
package com.bilibili.bangumi.data.page.review

import app.player.BangumiHelper
import com.bilibili.base.AppHolder
import com.bilibili.bangumi.common.rxutils.subscribeOnIo
import app.player.ServiceLocator
import com.bilibili.bangumi.data.page.detail.ReviewApiService
import com.bilibili.bangumi.data.page.detail.ReviewLikeApiService
import com.bilibili.bangumi.ui.detail.review.BangumiLongReviewBean
import com.bilibili.bangumi.ui.detail.review.BangumiShortReviewBean
import com.bilibili.bangumi.ui.detail.review.ReviewLikeStatus
import rx.Observable

class ReviewRepository {
    private val detailApiService = ServiceLocator.getService(ReviewApiService::class.java)
    private val reviewApiService = ServiceLocator.getService(ReviewLikeApiService::class.java)

    fun loadReviewPublishInfo(seasonId: String?): Observable<ReviewPublishInfo> {
        // The access key is read when this method runs, not when the returned Observable is
        // subscribed.
        val token = ReviewApi.getAccessKey(AppHolder.getApplication())
        return detailApiService
                .getUserReview(token, seasonId)
                .subscribeOnIo()
                .map { it.result }
    }

    /**
     * Requests pages of 20 short reviews, while long reviews below use pages of 10. Both pass the
     * caller's cursor through unchanged.
     */
    fun loadShortReviews(seasonId: String?, cursor: Long): Observable<BangumiShortReviewBean> {
        return detailApiService
                .getShortReviewList(seasonId, cursor, 20)
                .subscribeOnIo()
                .map { it.data }
    }

    fun loadLongReviews(seasonId: String?, cursor: Long): Observable<BangumiLongReviewBean> {
        return detailApiService
                .getLongReviewList(seasonId, cursor, 10)
                .subscribeOnIo()
                .map { it.data }
    }

    fun likeReview(reviewId: Long, reviewType: Long, operationType: Int): Observable<ReviewLikeStatus> {
        return reviewApiService.likeReview(reviewId, reviewType, operationType, BangumiHelper.getAccountToken())
                .subscribeOnIo()
                .map {  it.result }
    }

    fun dislikeReview(reviewIdLong: Long, reviewTypeLong: Long, operationType: Int): Observable<ReviewLikeStatus> {
        return reviewApiService.dislikeReview(reviewIdLong, reviewTypeLong, operationType,BangumiHelper.getAccountToken())
            .subscribeOnIo()
            .map { it.result }
    }
}
