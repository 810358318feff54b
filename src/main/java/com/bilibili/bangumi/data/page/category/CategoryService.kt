/*
 * Declares the Retrofit endpoints behind CategoryRepository: one fetches filter conditions for a
 * season type, the other fetches index results from a free-form query map, both wrapped in
 * GeneralResponse.
 */
package com.bilibili.bangumi.data.page.category

import app.player.ApiCall
import com.bilibili.bangumi.data.page.index.BangumiCategoryCondition
import com.bilibili.bangumi.data.page.index.BangumiCategoryResult
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.anno.CacheControl
import java.util.HashMap
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

@BaseUrl("https://api.bilibili.com")
interface CategoryService {

    /**
     * Only this endpoint carries a CacheControl annotation; the result endpoint has none.
     */
    @GET("/pgc/season/index/condition")
    @CacheControl(120_000)
    fun getIndexCondition(@Query("season_type") seasonType: String, @Query("type") type: String): ApiCall<GeneralResponse<BangumiCategoryCondition>>

    @GET("/pgc/season/index/result")
    fun getIndexResult(@QueryMap params: HashMap<String, String>): ApiCall<GeneralResponse<BangumiCategoryResult>>
}
