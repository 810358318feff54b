/*
 * Declares two calls to the stein endpoints under one base URL. Every argument is sent as a query
 * parameter, and each call returns an ApiCall wrapping a GeneralResponse.
 */
package tv.danmaku.biliplayer.api

import app.player.ApiCall
import com.bilibili.okretro.GeneralResponse
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import tv.danmaku.biliplayer.api.model.InteractNode

@BaseUrl("https://api.bilibili.com")
interface BiliPlayerApiService {

    @GET("/x/stein/nodeinfo")
    fun getNodeInfo(
            @Query("access_key") accessToken: String,
            @Query("node_id") nodeId: String,
            @Query("aid") aid: Long,
            @Query("graph_version") graphVersion: Long,
            @Query("delay") delay: Long,
            @Query("screen") screenId: Int,
            @Query("portal") portal: Int): ApiCall<GeneralResponse<InteractNode>>

    /**
     * Although this is a POST, aid and mark travel in the query string rather than a form body,
     * and the response data is typed Any?.
     */
    @POST("/x/stein/mark")
    fun markInteractVideo(
            @Query("access_key") accessToken: String,
            @Query("aid") aid: Long,
            @Query("mark") mark: Int): ApiCall<GeneralResponse<Any?>>

}
