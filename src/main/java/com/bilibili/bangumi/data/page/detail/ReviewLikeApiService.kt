/*
 * Declares form-encoded POST calls that like or dislike a review, on a different host from the
 * review-list endpoints, each returning the resulting like status.
 */
package com.bilibili.bangumi.data.page.detail

import app.player.ApiCall
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import com.bilibili.bangumi.ui.detail.review.ReviewLikeStatus
import retrofit2.http.BaseUrl
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@BaseUrl("https://bangumi.bilibili.com")
interface ReviewLikeApiService {
    /**
     * All four fields are non-null and have no defaults, so callers must pass the access key
     * themselves.
     */
    @POST("/review/api/like")
    @FormUrlEncoded
    fun likeReview(
            @Field("media_id") mediaId: Long,
            @Field("review_id") reviewId: Long,
            @Field("review_type") reviewType: Int,
            @Field("access_key") accessKey: String
    ): ApiCall<BangumiApiResponse<ReviewLikeStatus>>

    /**
     * Takes the same fields as likeReview and differs only in its path.
     */
    @POST("/review/api/dislike")
    @FormUrlEncoded
    fun dislikeReview(
            @Field("media_id") mediaId: Long,
            @Field("review_id") reviewId: Long,
            @Field("review_type") reviewType: Int,
            @Field("access_key") accessKey: String
    ): ApiCall<BangumiApiResponse<ReviewLikeStatus>>
}
