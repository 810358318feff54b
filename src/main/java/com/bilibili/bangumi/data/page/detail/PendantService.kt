package com.bilibili.bangumi.data.page.detail

import com.alibaba.fastjson.JSONObject
import com.bilibili.okretro.GeneralResponse
import retrofit2.Call
import retrofit2.http.BaseUrl
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Puts on the pendant that a season's payment gave the user.
 */
@BaseUrl("https://api.bilibili.com")
interface PendantService {

    @FormUrlEncoded
    @POST("/x/member/pendant/equip")
    fun equipPendant(@Field("access_key") accessKey: String?, @Field("pid") pid: String?): Call<GeneralResponse<JSONObject>>
}
