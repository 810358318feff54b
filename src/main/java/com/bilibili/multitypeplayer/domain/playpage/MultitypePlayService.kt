/*
 * Declares the Retrofit endpoints the play page uses: paging through a media list with a keyword,
 * fetching its info and resource ids, batch media lookup, reordering, thumbs-up, favouriting, play
 * and share counting, batch deletion and single-resource detail. Every method carries the
 * AccountParams interceptor, so none takes an access key argument, and every response is an
 * AudioGeneralResponse. PlayPageRepository wraps each of these calls into an Observable.
 */
package com.bilibili.multitypeplayer.domain.playpage

import app.player.AccountParams
import app.player.ApiCall
import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.api.MultitypePlaylist
import com.bilibili.multitypeplayer.domain.playpage.bean.MediaId
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeDetail
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeThumbUp
import com.bilibili.music.app.domain.AudioGeneralResponse
import com.bilibili.okretro.anno.RequestInterceptor
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@BaseUrl("https://api.video-site.example/")
interface MultitypePlayService{

    /**
     * Takes pn and ps like the playlist service's detail call, but it also sends a keyword and
     * decodes the result into MultitypePlaylist.
     */
    @GET("medialist/gateway/base/detail")
    @RequestInterceptor(AccountParams::class)
    fun getMultitypeMedias(@Query("media_id") mediaId: Long,
                         @Query("pn") pn: Int,
                         @Query("ps") ps: Int,
                         @Query("keyword") keyword: String)
            : ApiCall<AudioGeneralResponse<MultitypePlaylist>>

    @GET("medialist/gateway/base/info")
    @RequestInterceptor(AccountParams::class)
    fun getPlaylistBasicInfo(@Query("media_id") mediaId: Long)
            : ApiCall<AudioGeneralResponse<MultitypePlaylist.Info>>

    /**
     * Unlike the playlist service's version of this call, this one also sends a sort value.
     */
    @GET("medialist/gateway/base/resource/ids")
    @RequestInterceptor(AccountParams::class)
    fun getFullAmountIds(@Query("media_id") mediaId: Long,
                         @Query("pn") pn: Int,
                         @Query("sort") sort: Int)
            : ApiCall<AudioGeneralResponse<List<MediaId>>>

    @GET("medialist/gateway/base/resource/infos")
    @RequestInterceptor(AccountParams::class)
    fun batchQueryMediasInfo(@Query("resources") resources: String)
            : ApiCall<AudioGeneralResponse<List<MultitypeMedia>>>


    /**
     * The new order arrives as a single string that the caller must build, because the method
     * sends it unchanged as the sort query value.
     */
    @POST("medialist/gateway/sort/resource")
    @RequestInterceptor(AccountParams::class)
    fun sortPlaysetMedias(@Query("sort") sort: String,
                          @Query("media_id") mediaId: Long)
            : ApiCall<AudioGeneralResponse<String>>


    /**
     * The Kotlin name ops differs from the wire name thumb_type. PlayPageRepository passes 2 here
     * for a like and 1 otherwise.
     */
    @POST("medialist/gateway/thumb/up")
    @RequestInterceptor(AccountParams::class)
    fun thumbUp(@Query("rid") rid: Long,
                @Query("thumb_type") ops: Int,
                @Query("type") type: Int,
                @Query("up_mid") upMid: Long)
            : ApiCall<AudioGeneralResponse<MultitypeThumbUp>>

    @POST("medialist/gateway/coll/medialist/add")
    @RequestInterceptor(AccountParams::class)
    fun favorite(@Query("media_id") mediaId: Long)
            : ApiCall<AudioGeneralResponse<String>>

    @POST("medialist/gateway/coll/medialist/del")
    @RequestInterceptor(AccountParams::class)
    fun unFavorite(@Query("media_id") mediaId: Long)
            : ApiCall<AudioGeneralResponse<String>>

    /**
     * Shares its path with repostShareCount. The two differ only in that this one also sends sid
     * and stype.
     */
    @POST("medialist/gateway/statistics/count")
    @RequestInterceptor(AccountParams::class)
    fun repostPlayCount(@Query("rid") rid: Long,
                        @Query("r_type") rType: Int,
                        @Query("cnt_type") cntType: Int,
                        @Query("sid") sid: Long,
                        @Query("stype") stype: Int)
            : ApiCall<AudioGeneralResponse<String>>

    @POST("medialist/gateway/statistics/count")
    @RequestInterceptor(AccountParams::class)
    fun repostShareCount(@Query("rid") rid: Long,
                         @Query("r_type") rType: Int,
                         @Query("cnt_type") cntType: Int)
            : ApiCall<AudioGeneralResponse<String>>


    /**
     * fromId is sent under the wire name media_id, and resources is sent as one unchanged string.
     */
    @POST("medialist/gateway/coll/resource/batch/del")
    @RequestInterceptor(AccountParams::class)
    fun batchDeleteMedia(@Query("resources") resources: String,
                         @Query("media_id") fromId: Long)
            : ApiCall<AudioGeneralResponse<String>>

    @GET("medialist/gateway/base/resource/info")
    @RequestInterceptor(AccountParams::class)
    fun getMediaDetail(@Query("rid") rid: Long,
                       @Query("type") type: Int)
            : ApiCall<AudioGeneralResponse<MultitypeDetail>>
}
