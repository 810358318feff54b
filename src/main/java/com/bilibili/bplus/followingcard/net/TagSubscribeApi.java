/*
 * Declares two form-encoded POST calls, one to subscribe to a tag by its id and one to cancel that
 * subscription. Both send tag_id and access_key and return a response with no data payload.
 */
package com.bilibili.bplus.followingcard.net;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@BaseUrl("https://api.bilibili.com")
public interface TagSubscribeApi {

    @POST("/x/tag/subscribe/add")
    @FormUrlEncoded
    ApiCall<GeneralResponse<Void>> subscribe(
            @Field("tag_id") long tagId,
            @Field("access_key") String acccessKey);

    @POST("/x/tag/subscribe/cancel")
    @FormUrlEncoded
    ApiCall<GeneralResponse<Void>> unsubscribe(
            @Field("tag_id") long tagId,
            @Field("access_key") String acccessKey);


}
