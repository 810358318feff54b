/*
 * Retrofit interface for reading and writing push settings. Both calls send the access token as
 * the access_key query parameter. The set call sends type and value as query parameters on a POST,
 * not in a body.
 */
package com.bilibili.app.preferences.api;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://api.example")
public interface PreferencePushSettingApiService {

    @GET("/x/push/setting/get")
    ApiCall<GeneralResponse<PreferencePushSettingInfo>> getPushSetting(@Query("access_key") String accessToken);

    @POST("/x/push/setting/set")
    ApiCall<GeneralResponse<Void>> setPushSetting(@Query("access_key") String accessToken, @Query("type") String type, @Query("value") String value);
}
