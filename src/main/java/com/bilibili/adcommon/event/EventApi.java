/*
 * Declares the single POST that carries an event report; EventReporter builds the JSON body and
 * executes the call synchronously.
 */
package com.bilibili.adcommon.event;

import app.player.ApiCall;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.POST;

@BaseUrl("https://cm.example")
public interface EventApi {
    @POST("cm/api/conversion/mobile/v1")
    ApiCall<ResponseBody> reportEvent(@Body RequestBody requestBody);
}
