package com.bilibili.bangumi.data.page.detail

import app.player.ApiCall
import com.bilibili.api.base.util.ParamsMap
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import com.bilibili.bangumi.data.page.detail.entity.BangumiSectionOrder
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The season detail: the season with its episodes, sections and the user's status, and the order
 * of a section's episodes.
 */
@BaseUrl("https://api.bilibili.com")
interface BangumiDetailApiService {

    @GET("/pgc/view/app/season")
    fun getViewSeason(
            @Header("Referer") referer: String,
            @QueryMap params: UniformSeasonParamsMap
    ): ApiCall<BangumiApiResponse<BangumiUniformSeason>>

    @GET("/pgc/view/app/section/order")
    fun getSectionOrder(@Query("section_id") sectionId: Long): ApiCall<BangumiApiResponse<BangumiSectionOrder>>

    /**
     * The season asked for by its id (type 0) or by one of its episodes' ids (type 2), with where
     * the page was opened from.
     */
    class UniformSeasonParamsMap(id: String, type: Int, intentFrom: Int, fromSpmid: String, fromAv: String?, spmid: String) : ParamsMap(6) {
        init {
            putParams(if (type == 2) "ep_id" else "season_id", id,
                    "track_path", intentFrom.toString(),
                    "from_spmid", fromSpmid,
                    "from_av", fromAv,
                    "spmid", spmid)
        }
    }
}
