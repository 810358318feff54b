package com.bilibili.bangumi.data.page.detail

import app.player.ApiCall
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import com.bilibili.bangumi.data.support.follow.BangumiFollowStatus
import retrofit2.http.BaseUrl
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Following a season, unfollowing it, and setting the follow status (want, watching, watched) of seasons. */
@BaseUrl("https://api.bilibili.com")
interface BangumiUniformApiServiceV2 {

    @FormUrlEncoded
    @POST("/pgc/app/follow/add")
    fun favorite(@Field("access_key") accessKey: String?, @Field("season_id") seasonId: String, @Field("from_spmid") from: String?): ApiCall<BangumiApiResponse<BangumiFollowStatus>>

    @FormUrlEncoded
    @POST("/pgc/app/follow/del")
    fun unfavorite(@Field("access_key") accessKey: String?, @Field("season_id") seasonId: String, @Field("from_spmid") from: String?): ApiCall<BangumiApiResponse<BangumiFollowStatus>>

    /** seasonIds: comma-separated. */
    @FormUrlEncoded
    @POST("/pgc/app/follow/status/update")
    fun updateFollowStatus(@Field("access_key") accessKey: String?, @Field("season_id") seasonIds: String, @Field("status") status: Int): ApiCall<BangumiApiResponse<BangumiFollowStatus>>
}
