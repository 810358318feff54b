/*
 * Declares Retrofit endpoints for the cursor-paged long and short review lists of a media item and
 * for the user's own review of it, all against one base host.
 */
package com.bilibili.bangumi.data.page.detail

import app.player.ApiCall
import app.player.BangumiHelper
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import com.bilibili.bangumi.data.page.review.ReviewPublishInfo
import com.bilibili.bangumi.ui.detail.review.BangumiLongReviewBean
import com.bilibili.bangumi.ui.detail.review.BangumiShortReviewBean
import com.bilibili.okretro.GeneralResponse
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl("https://api.bilibili.com")
interface ReviewApiService {
    /**
     * sort and folded default to 0, and the access key defaults to
     * BangumiHelper.getAccountToken(), which is evaluated on each call that omits it.
     */
    @GET("/pgc/review/long/list")
    fun getLongReviewList(
            @Query("media_id") mediaId: String?,
            @Query("cursor") cursor: Long,
            @Query("ps") ps: Int,
            @Query("sort") sort: Int = 0,
            @Query("folded") folded: Int = 0,
            @Query("access_key") access_key: String = BangumiHelper.getAccountToken()
    ): ApiCall<GeneralResponse<BangumiLongReviewBean>>

    /**
     * Takes the same paging parameters as the long list but has no folded flag.
     */
    @GET("/pgc/review/short/list")
    fun getShortReviewList(
            @Query("media_id") mediaId: String?,
            @Query("cursor") cursor: Long,
            @Query("ps") ps: Int,
            @Query("sort") sort: Int = 0,
            @Query("access_key") access_key: String = BangumiHelper.getAccountToken()
    ): ApiCall<GeneralResponse<BangumiShortReviewBean>>

    /**
     * Unlike the list calls, the access key has no default and may be null, and the response is
     * wrapped in BangumiApiResponse rather than GeneralResponse.
     */
    @GET("/pgc/review/app/user")
    fun getUserReview(
            @Query("access_key") accessKey: String?,
            @Query("media_id") mediaId: String?
    ): ApiCall<BangumiApiResponse<ReviewPublishInfo>>
}
