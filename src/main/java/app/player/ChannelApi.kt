package app.player

import com.bilibili.okretro.GeneralResponse
import retrofit2.http.BaseUrl
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Every call is a form-encoded POST whose response carries only the status envelope; Retrofit
 * leaves null fields out of the form, so a null access_key is simply not sent.
 */
@BaseUrl("https://app.example")
interface ChannelApi {
    /**
     * 订阅频道
     * @param channelId 频道ID
     * @param from 来源
     * @return ApiCall
     */
    @FormUrlEncoded
    @POST("/x/channel/add")
    fun subscribe(@Field("channel_id") channelId: Long,
                  @Field("from") from: Int,
                  @Field("access_key") key: String?):  ApiCall<GeneralResponse<Void>>

    /**
     * 退订频道
     * @param channelId 频道ID
     * @param from 来源
     * @return ApiCall
     */
    @FormUrlEncoded
    @POST("/x/channel/cancel")
    fun unsubscribe(@Field("channel_id") channelId: Long,
                    @Field("from") from: Int,
                    @Field("access_key") key: String?): ApiCall<GeneralResponse<Void>>

    /**
     * 同步频道订阅顺序
     * @param channelIds 订阅频道的ID
     * @return ApiCall
     */
    @FormUrlEncoded
    @POST("/x/channel/update")
    fun updateOrder(@Field("channel_ids") channelIds: String?,
                    @Field("access_key") key: String?): ApiCall<GeneralResponse<Void>>
}
