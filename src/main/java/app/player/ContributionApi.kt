/*
 * Declares Retrofit endpoints for listing a user's contributed songs page by page and for deleting
 * one of them. Each method returns an ApiCall wrapping a GeneralResponse, so the caller decides
 * when to run the request and must unwrap the body itself. The two query methods share one path
 * and differ only in whether a status value is sent.
 */
package app.player

import com.bilibili.music.app.domain.contribute.ContributionPage
import com.bilibili.okretro.GeneralResponse

import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

@BaseUrl("https://api.media-service.example/")
interface ContributionApi {
    /**
     * This overload sends no status parameter at all; ctime, collection_num and play_num travel as
     * plain ints next to page_index and page_size.
     */
    @GET("audio/music-service/app/createcenter/songs/query/new")
    fun queryContributionList(@Query("mid") mid: Long,
                         @Query("access_key") accessKey: String,
                         @Query("page_index") pageIndex: Int,
                         @Query("page_size") pageSize: Int,
                         @Query("ctime") ctime: Int,
                         @Query("collection_num") collectionNum: Int,
                         @Query("play_num") playNum: Int
    ): ApiCall<GeneralResponse<ContributionPage>>

    /**
     * Same path as the overload above, with an extra status query parameter; Kotlin picks this one
     * when eight arguments are passed.
     */
    @GET("audio/music-service/app/createcenter/songs/query/new")
    fun queryContributionList(@Query("mid") mid: Long,
                         @Query("access_key") accessKey: String,
                         @Query("page_index") pageIndex: Int,
                         @Query("page_size") pageSize: Int,
                         @Query("status") status: Int,
                         @Query("ctime") ctime: Int,
                         @Query("collection_num") collectionNum: Int,
                         @Query("play_num") playNum: Int
    ): ApiCall<GeneralResponse<ContributionPage>>

    /**
     * songId fills the {song_id} path segment, while mid and access_key go as query parameters;
     * the response body is read as a string.
     */
    @GET("audio/music-service/app/createcenter/songs/delete/{song_id}")
    fun deleteContribution(@Path("song_id") songId: Long,
                      @Query("mid") mid: Long,
                      @Query("access_key") accessKey: String
    ): ApiCall<GeneralResponse<String>>
}
