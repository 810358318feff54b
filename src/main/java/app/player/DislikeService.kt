/*
 * Retrofit interface for the GET request that submits a feed dislike with an arbitrary set of
 * query parameters.
 */
package app.player

import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.QueryMap

@BaseUrl("https://app.bilibili.com")
interface DislikeService {
    @GET("/x/feed/dislike")
    fun dislike(@QueryMap queryMap: Map<String, String>): ApiCall<String>
}
