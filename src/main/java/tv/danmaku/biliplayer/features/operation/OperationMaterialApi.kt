/*
 * Declares the Retrofit endpoint that fetches a video's operation materials by aid and cid,
 * returned as a general response wrapping a nullable list.
 */
package tv.danmaku.biliplayer.features.operation

import app.player.ApiCall
import com.bilibili.okretro.GeneralResponse
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideo

@BaseUrl("https://app.bilibili.com")
interface OperationMaterialApi {

  @GET("/x/v2/view/material")
  fun viewMaterial(@Query("aid") aid: Long, @Query("cid") cid: Long): ApiCall<GeneralResponse<MutableList<PlayerUgcVideo.OperationMaterialData>?>>
}
