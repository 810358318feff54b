/*
 * Declares the search endpoint as a Retrofit interface, and ServiceFactory builds its
 * implementation; each Kotlin parameter maps to one query parameter.
 */
package com.bilibili.column.api.search

import app.player.ApiCall
import com.bilibili.okretro.GeneralResponse
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl("https://app.bilibili.com")
interface ColumnSearchService {

    @GET("/x/v2/search/type")
    fun searchType(
            @Query("access_key") accessKey: String?,
            @Query("keyword") keyword: String,
            @Query("type") type: Int,
            @Query("pn") pn: Int,
            @Query("ps") ps: Int,
            @Query("category_id") categoryId: Int?,
            @Query("highlight") highlight: Int?,
            @Query("user_type") userType: String?,
            @Query("order") order: String?,
            @Query("order_sort") orderSort: String?
    ): ApiCall<GeneralResponse<ColumnSearchResult>>
}
