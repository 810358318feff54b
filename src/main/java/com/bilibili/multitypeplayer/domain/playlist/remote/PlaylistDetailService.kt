/*
 * Declares the Retrofit endpoints for reading a media list's detail, info and resource ids, for
 * looking up media info in batch, and for changing lists: favouriting, unfavouriting, deleting
 * lists or media, liking, a relation change and offline cleanup. Calls marked with the
 * AccountParams interceptor take no access key argument. The unmarked calls get the key from the
 * caller as an access_key query value. Most responses are GeneralResponse, and the two
 * offline-cleanup calls use AudioGeneralResponse.
 */
package com.bilibili.multitypeplayer.domain.playlist.remote

import app.player.AccountParams
import app.player.ApiCall
import com.bilibili.multitypeplayer.domain.playlist.bean.InfoBean
import com.bilibili.multitypeplayer.domain.playlist.bean.MediasBean
import com.bilibili.multitypeplayer.domain.playlist.bean.PlaylistDetailBean
import com.bilibili.multitypeplayer.domain.playpage.bean.MediaId
import com.bilibili.music.app.domain.AudioGeneralResponse
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.anno.RequestInterceptor
import java.util.ArrayList
import retrofit2.http.BaseUrl
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths with and without a leading slash resolve to the same URL here, because the base URL has no
 * path below its root.
 */
@BaseUrl("https://api.video-site.example/")
interface PlaylistDetailService{

    @GET("/medialist/gateway/base/detail")
    @RequestInterceptor(AccountParams::class)
    fun getPlaylistDetail(@Query("media_id") mediaId: Long,
                         @Query("pn") pn: Int,
                         @Query("ps") ps: Int)
            : ApiCall<GeneralResponse<PlaylistDetailBean>>

    @GET("medialist/gateway/base/info")
    @RequestInterceptor(AccountParams::class)
    fun getPlaylistBasicInfo(@Query("media_id") mediaId: Long)
            : ApiCall<GeneralResponse<InfoBean>>

    @GET("medialist/gateway/base/resource/ids")
    @RequestInterceptor(AccountParams::class)
    fun getFullAmountIds(@Query("media_id") mediaId: Long,
                         @Query("pn") pn: Int)
            : ApiCall<GeneralResponse<List<MediaId>>>

    @GET("medialist/gateway/base/resource/infos")
    @RequestInterceptor(AccountParams::class)
    fun batchQueryMediasInfo(@Query("resources") resources: String)
            : ApiCall<GeneralResponse<ArrayList<MediasBean>>>

    /**
     * Uses the same info path as getPlaylistBasicInfo, but it carries the access key itself
     * instead of going through the interceptor, and it decodes the body as PlaylistDetailBean.
     */
    @GET("/medialist/gateway/base/info")
    fun getPlaylistInfo(@Query("media_id") mediaId: Long,
                        @Query("access_key") accessKey: String
    ): ApiCall<GeneralResponse<PlaylistDetailBean>>

    @POST("/medialist/gateway/coll/medialist/del")
    fun unfavPlaylist(@Query("access_key") accessKey: String,
                      @Query("media_id") media_id: Long)
            : ApiCall<GeneralResponse<String>>

    /**
     * media_ids is sent as one string value, so the caller must join several ids into it
     * beforehand.
     */
    @POST("/medialist/gateway/base/del")
    fun deletePlaylist(@Query("access_key") accessKey: String,
                       @Query("media_ids")media_ids: String)
            : ApiCall<GeneralResponse<String>>

    @POST("/medialist/gateway/coll/resource/batch/del")
    fun deleteMedia(@Query("access_key") accessKey: String,
                    @Query("resources") resources: String,
                    @Query("media_id") media_id: String)
            : ApiCall<GeneralResponse<String>>

    @POST("/medialist/gateway/coll/medialist/add")
    fun favPlaylist(@Query("access_key") accessKey: String,
                    @Query("media_id")
                    media_id: Long)
            : ApiCall<GeneralResponse<String>>

    @POST("medialist/gateway/thumb/up")
    fun likePlaylist(@Query("access_key") accessKey: String,
                     @Query("rid") rid: Long,
                     @Query("thumb_type") thumb_type: Int,
                     @Query("type") type: Int,
                     @Query("up_mid") up_mid: Long)
            : ApiCall<GeneralResponse<String>>

    @POST("/x/relation/modify")
    @FormUrlEncoded
    fun modify(@Query("access_key") accessKey: String,
               @Field("fid") fid: Long,
               @Field("act") act: Int,
               @Field("re_src") re_src: Int)
            : ApiCall<GeneralResponse<String>>

    @GET("/medialist/gateway/base/cleanState")
    @RequestInterceptor(AccountParams::class)
    fun queryClearOfflineState(@Query("media_id") mediaId: Long)
            : ApiCall<AudioGeneralResponse<Int>>

    @POST("/medialist/gateway/coll/resource/clean")
    @RequestInterceptor(AccountParams::class)
    fun clearOfflineMedias(@Query("media_id") media_id: Long)
            : ApiCall<AudioGeneralResponse<String>>

}
