/*
 * Declares a single form-encoded POST to the activity-liked path that sends the access key, sid
 * and lid. It returns a call whose response wraps a JSON object.
 */
package app.player

import com.alibaba.fastjson.JSONObject
import com.bilibili.okretro.GeneralResponse
import retrofit2.http.BaseUrl
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@BaseUrl("https://app.bilibili.com")
interface VoteApi {
    @FormUrlEncoded
    @POST("/x/v2/activity/liked")
    fun voteVideo(
        @Field("access_key") accessKey: String,
        @Field("sid") sid: Long,
        @Field("lid") lid: Long
    ): ApiCall<GeneralResponse<JSONObject>>
}
