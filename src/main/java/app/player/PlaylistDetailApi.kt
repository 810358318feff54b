/*
 * Declares a GET request that returns a page of playlist detail filtered by keyword, wrapped in
 * GeneralResponse.
 */
package app.player

import com.bilibili.multitypeplayer.domain.playlist.bean.PlaylistDetailBean
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.anno.RequestInterceptor
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl("https://api.bilibili.com")
interface PlaylistDetailApi {

    /**
     * mediaId, pn, ps and keyword are sent as query parameters, and the interceptor annotation
     * applies AccountParams to each request.
     */
    @RequestInterceptor(AccountParams::class)
    @GET("/medialist/gateway/base/detail")
    fun search(@Query("media_id") mediaId: Long,
               @Query("pn") pn: Int,
               @Query("ps") ps: Int,
               @Query("keyword") keyword: String): ApiCall<GeneralResponse<PlaylistDetailBean>>

}
